/*
 * An SWT table inside its own composite, so that it is laid out like any other control while the
 * viewers work on the table itself.
 */
package eelk.koguja.app.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

public class TableEx extends Composite {
	private final Table table;

	public TableEx(Composite parent, int style) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		table = new Table(this, style);
	}

	public Table getTable() { return table; }
	public void setHeaderVisible(boolean value) { table.setHeaderVisible(value); }
	public void setLinesVisible(boolean value) { table.setLinesVisible(value); }
}
