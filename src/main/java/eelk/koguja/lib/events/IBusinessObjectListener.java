/*
 * Receives the creation, change and deletion of stored objects, announced through
 * BusinessObjectEventFactory.
 */
package eelk.koguja.lib.events;

import eelk.koguja.lib.model.BusinessObject;

public interface IBusinessObjectListener {
	void businessObjectCreated(BusinessObject object, Object... data);

	void businessObjectModified(BusinessObject object);

	void businessObjectDeleted(BusinessObject object);
}
