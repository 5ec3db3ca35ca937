/*
 * The base of the program's views: a composite that builds its widgets in initControls when it is
 * constructed, reads its data through the services in load (which touches no widget) and shows it
 * in refresh. The object id says which stored object the view works on; null means none.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.events.IBusinessObjectListener;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.ServiceResult;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public abstract class View extends Composite {
	private Integer objectID;

	public View(Composite parent) {
		this(parent, SWT.NONE);
	}

	public View(Composite parent, int style) {
		super(parent, style);
		initControls();
		// A view listening to stored objects stops listening when it is disposed.
		if (this instanceof IBusinessObjectListener)
			addDisposeListener(e -> BusinessObjectEventFactory.removeListener((IBusinessObjectListener) this));
	}

	protected abstract void initControls();

	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
	}

	public void refresh() {
	}

	/** The result's value; a failure becomes an SQLException, as the views' callers expect. */
	protected static <T> T value(ServiceResult<T> r) throws SQLException {
		if (r.isFailure())
			throw new SQLException(r.getError().getMessage(), r.getError().getCause());
		return r.getValue();
	}

	public Integer getObjectID() { return objectID; }
	public void setObjectID(Integer value) { objectID = value; }
}
