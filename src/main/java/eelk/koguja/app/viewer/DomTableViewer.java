/*
 * Shows a list of objects in a table, one row each, and tells which are selected. The columns fit
 * their contents each time the list is set, unless setFixedColumnWidths keeps the widths they were
 * given.
 */
package eelk.koguja.app.viewer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class DomTableViewer<T> {
	private final TableViewer viewer;
	private boolean fixedColumnWidths;

	public DomTableViewer(Table table, DomLabelProvider<T> labelProvider) {
		viewer = new TableViewer(table);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(labelProvider);
	}

	public TableViewer getViewer() {
		return viewer;
	}

	public void setFixedColumnWidths() {
		fixedColumnWidths = true;
	}

	public void setSource(List<T> source) {
		viewer.setInput(source == null ? new ArrayList<T>() : source);
		if (!fixedColumnWidths)
			for (TableColumn column : viewer.getTable().getColumns())
				column.pack();
	}

	/** The selected objects in table order; empty when none is selected. */
	@SuppressWarnings("unchecked")
	public List<T> getSelectedObjects() {
		return new ArrayList<T>(((IStructuredSelection) viewer.getSelection()).toList());
	}

	@SuppressWarnings("unchecked")
	public T getSelectedObject() {
		return (T) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}
}
