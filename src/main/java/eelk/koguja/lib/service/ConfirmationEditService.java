/*
 * Loads and saves confirmation records (see RecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomConfirmation;

public class ConfirmationEditService extends PersonRecordEditService<DomConfirmation> {
	public ConfirmationEditService() {
		super("confirmation", DomConfirmation::new);
	}
}
