/*
 * Shows a list of stored objects in an SWT list, one line each by their text, and tells and sets
 * which is selected. getSource is the very list that was set, so changes to it show on refresh.
 */
package eelk.koguja.app.viewer;

import eelk.koguja.lib.model.BusinessObject;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;

public class DomListViewer<T extends BusinessObject> {
	private final ListViewer viewer;
	private List<T> source;

	public DomListViewer(org.eclipse.swt.widgets.List list) {
		viewer = new ListViewer(list);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
	}

	public ListViewer getViewer() {
		return viewer;
	}

	public List<T> getSource() {
		return source;
	}

	public void setSource(List<T> value) {
		source = value;
		viewer.setInput(value);
	}

	@SuppressWarnings("unchecked")
	public T getSelectedObject() {
		return (T) ((IStructuredSelection) viewer.getSelection()).getFirstElement();
	}

	/** Selects the object with this id, if the list holds one. */
	public void setSelectedObject(int id) {
		if (source != null)
			source.stream().filter(o -> o.getId() == id).findFirst()
					.ifPresent(o -> viewer.setSelection(new StructuredSelection(o), true));
	}
}
