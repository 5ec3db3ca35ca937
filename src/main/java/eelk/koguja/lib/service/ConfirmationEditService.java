/*
 * Loads and saves confirmation records and finds a person's confirmation (see RecordEditService and
 * PersonRecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomPerson;

import java.sql.Date;

public class ConfirmationEditService extends PersonRecordEditService<DomConfirmation> {
	public ConfirmationEditService() {
		super("confirmation", DomConfirmation::new);
	}

	/** The person's confirmation on the date (see PersonRecordEditService), or null. */
	public ServiceResult<DomConfirmation> loadConfirmationForPerson(Date date, DomPerson person) {
		return loadForPerson(date, person);
	}
}
