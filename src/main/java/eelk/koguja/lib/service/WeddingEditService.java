/*
 * Loads and saves wedding records (see RecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomWedding;

import java.sql.Date;

public class WeddingEditService extends RecordEditService<DomWedding> {
	public WeddingEditService() {
		super("wedding", "event_date", DomWedding::new);
		column("congregation_name", String.class, DomWedding::getCongregationName, DomWedding::setCongregationName);
		column("state", Integer.class, DomWedding::getState, DomWedding::setState);
		column("groom_id", Integer.class, DomWedding::getGroomId, DomWedding::setGroomId);
		column("groom_first_name", String.class, DomWedding::getGroomFirstName, DomWedding::setGroomFirstName);
		column("groom_last_name", String.class, DomWedding::getGroomLastName, DomWedding::setGroomLastName);
		column("groom_birthdate", Date.class, DomWedding::getGroomBirthdate, DomWedding::setGroomBirthdate);
		column("groom_code", String.class, DomWedding::getGroomCode, DomWedding::setGroomCode);
		column("bride_id", Integer.class, DomWedding::getBrideId, DomWedding::setBrideId);
		column("bride_first_name", String.class, DomWedding::getBrideFirstName, DomWedding::setBrideFirstName);
		column("bride_last_name", String.class, DomWedding::getBrideLastName, DomWedding::setBrideLastName);
		column("bride_birthdate", Date.class, DomWedding::getBrideBirthdate, DomWedding::setBrideBirthdate);
		column("bride_code", String.class, DomWedding::getBrideCode, DomWedding::setBrideCode);
		column("marriage_is_registered", Boolean.class, DomWedding::isMarriageIsRegistered, DomWedding::setMarriageIsRegistered);
		column("marriage_convention_verified", Boolean.class, DomWedding::isMarriageConvetionVerified,
				DomWedding::setMarriageConvetionVerified);
	}
}
