/*
 * Keeps the listeners for stored objects and tells them of a change; the
 * program notifies after it has saved.
 */
package eelk.koguja.lib.events;

import eelk.koguja.lib.model.BusinessObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BusinessObjectEventFactory {
	private static final List<IBusinessObjectListener> listeners = new CopyOnWriteArrayList<IBusinessObjectListener>();

	private BusinessObjectEventFactory() {
	}

	public static void addListener(final IBusinessObjectListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(final IBusinessObjectListener listener) {
		listeners.remove(listener);
	}

	public static void notifyModifyListeners(final BusinessObject object) {
		for (IBusinessObjectListener l : listeners)
			l.businessObjectModified(object);
	}
}
