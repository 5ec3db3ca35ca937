/*
 * The base of the editing views: a view with the save mode of its object.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class VEdit extends View implements ISave {
	private ISave.SaveMode mode;

	public VEdit(Composite parent) {
		this(parent, SWT.NONE);
	}

	public VEdit(Composite parent, int style) {
		super(parent, style);
	}

	public ISave.SaveMode getMode() { return mode; }
	public void setMode(ISave.SaveMode value) { mode = value; }
}
