/*
 * The edit service part shared by the records of one person (baptism, confirmation, funeral): the
 * columns of the congregation name, state, linked person and the names and birth date as written
 * in the book.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomBookRecord;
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
}
