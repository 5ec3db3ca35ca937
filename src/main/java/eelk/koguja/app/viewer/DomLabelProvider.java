/*
 * The label provider of a DomTableViewer: the text of each column of a row; no images unless a
 * subclass gives them.
 */
package eelk.koguja.app.viewer;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public abstract class DomLabelProvider<T> extends LabelProvider implements ITableLabelProvider {
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
}
