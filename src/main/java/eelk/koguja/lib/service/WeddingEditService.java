/*
 * Loads and saves wedding records (see RecordEditService), and finds a person's wedding of the
 * current congregation on a date: the person is the groom when of sex 0 (as the wedding search
 * sequence decides), else the bride; on that side the wedding is linked to the person, or else not
 * linked yet and written with the person's names and, where it has one, birth date.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomPerson;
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

	/** The wedding found, or null. */
	public ServiceResult<DomWedding> loadWeddingForPerson(Date date, DomPerson p) {
		// The side's column prefix is one of the two constants.
		String s = Integer.valueOf(0).equals(p.getSex()) ? "groom" : "bride";
		return call(c -> queryOne(c, this::row, "select * from wedding where congregation_id = ? and event_date = ? and ("
				+ s + "_id = ? or " + s + "_id is null and " + s + "_first_name = ? and " + s + "_last_name = ? and ("
				+ s + "_birthdate is null or " + s + "_birthdate = ?)) order by " + s + "_id nulls last, id limit 1",
				congregationId(), date, p.getId(), p.getFirstName(), p.getLastName(), p.getBirthDate()));
	}
}
