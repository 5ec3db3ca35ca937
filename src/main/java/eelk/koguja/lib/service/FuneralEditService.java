/*
 * Loads and saves funeral records and finds a person's funeral (see RecordEditService and
 * PersonRecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;

import java.sql.Date;

public class FuneralEditService extends PersonRecordEditService<DomFuneral> {
	public FuneralEditService() {
		super("funeral", DomFuneral::new);
		column("death_date", Date.class, DomFuneral::getDeathDate, DomFuneral::setDeathDate);
		column("death_place", String.class, DomFuneral::getDeathPlace, DomFuneral::setDeathPlace);
		column("death_cert_no", String.class, DomFuneral::getDeathCertNo, DomFuneral::setDeathCertNo);
		column("burial_permission", Boolean.class, DomFuneral::isBurialPermission, DomFuneral::setBurialPermission);
		column("is_reburial", Boolean.class, DomFuneral::isReburial, DomFuneral::setIsReburial);
	}

	/** The person's funeral on the date (see PersonRecordEditService), or null. */
	public ServiceResult<DomFuneral> loadFuneralForPerson(java.util.Date date, DomPerson person) {
		return loadForPerson(date, person);
	}
}
