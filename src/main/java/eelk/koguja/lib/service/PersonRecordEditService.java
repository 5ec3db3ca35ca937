/*
 * The edit service part shared by the records of one person (baptism, confirmation, funeral): the
 * columns of the congregation name, state, linked person and the names and birth date as written
 * in the book, and finding the person's record of the current congregation on a date: one linked
 * to the person, or else one not linked yet that is written with the person's names and, where it
 * has a birth date, the person's birth date.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomBookRecord;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonRecord;

import java.sql.Date;
import java.util.function.Supplier;

public abstract class PersonRecordEditService<T extends DomPersonRecord> extends RecordEditService<T> {
	protected PersonRecordEditService(String table, Supplier<T> factory) {
		super(table, "event_date", factory);
		column("congregation_name", String.class, DomBookRecord::getCongregationName, DomBookRecord::setCongregationName);
		column("state", Integer.class, DomBookRecord::getState, DomBookRecord::setState);
		column("person_id", Integer.class, DomPersonRecord::getPersonId, DomPersonRecord::setPersonId);
		column("first_name", String.class, DomPersonRecord::getFirstName, DomPersonRecord::setFirstName);
		column("last_name", String.class, DomPersonRecord::getLastName, DomPersonRecord::setLastName);
		column("birth_date", Date.class, DomPersonRecord::getBirthDate, DomPersonRecord::setBirthDate);
	}

	/** The record found, or null. */
	protected ServiceResult<T> loadForPerson(java.util.Date date, DomPerson p) {
		return call(c -> queryOne(c, this::row, "select * from " + table + " where congregation_id = ? and event_date = ?"
				+ " and (person_id = ? or person_id is null and first_name = ? and last_name = ?"
				+ " and (birth_date is null or birth_date = ?)) order by person_id nulls last, id limit 1",
				congregationId(), new Date(date.getTime()), p.getId(), p.getFirstName(), p.getLastName(), p.getBirthDate()));
	}
}
