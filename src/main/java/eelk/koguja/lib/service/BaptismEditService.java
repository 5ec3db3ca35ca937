/*
 * Loads and saves baptism records and finds a person's baptism (see RecordEditService and
 * PersonRecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomPerson;

public class BaptismEditService extends PersonRecordEditService<DomBaptism> {
	public BaptismEditService() {
		super("baptism", DomBaptism::new);
		column("is_god_father", Boolean.class, DomBaptism::isGodFather, DomBaptism::setIsGodFather);
	}

	/** The person's baptism on the date (see PersonRecordEditService), or null. */
	public ServiceResult<DomBaptism> loadBaptismForPerson(java.util.Date date, DomPerson person) {
		return loadForPerson(date, person);
	}
}
