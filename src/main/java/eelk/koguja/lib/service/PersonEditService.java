/*
 * Saves a person together with the person's address list in one transaction. An update first
 * stores the previous row in the history with the person's modification comment and sets
 * modified = now(), which is put back on the person; a new person goes to the current
 * congregation.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.sql.Timestamp;
import java.util.List;

public class PersonEditService extends BaseService {
	private static final String TABLE = "person";
	private static final String COLUMNS = "first_name, last_name, birth_date, death_date, sex, code";

	/** Inserts or updates the person and saves the address list (see AddressEditService); the value is the person's id. */
	public ServiceResult<Integer> savePerson(DomPerson p, List<DomPersonAddress> addresses, List<Integer> deletedAddressIds) {
		return call(c -> {
			Object[] values = { p.getFirstName(), p.getLastName(), p.getBirthDate(), p.getDeathDate(), p.getSex(), p.getCode(), p.getId() };
			int id = p.getId();
			Timestamp modified;
			if (id > 0) {
				storeHistory(c, TABLE, id, p.getModifiedComment());
				modified = queryOne(c, rs -> rs.getTimestamp(1), "update person set (" + COLUMNS + ", modified) = (?, ?, ?, ?, ?, ?, now())"
						+ " where id = ? returning modified", values);
				if (modified == null)
					throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
			} else {
				values[6] = congregationId();
				DomPerson row = queryOne(c, BaseService::person, "insert into person (" + COLUMNS + ", congregation_id)"
						+ " values (?, ?, ?, ?, ?, ?, ?) returning *", values);
				id = row.getId();
				modified = row.getModified();
				p.setCongregationId(row.getCongregationId());
			}
			AddressEditService.savePersonAddresses(c, id, addresses, deletedAddressIds);
			// Put on the person only now, so that a failed save leaves a new person new.
			p.setId(id);
			p.setModified(modified);
			return id;
		});
	}

	/** When the stored person was last changed; null when it is not stored. */
	public ServiceResult<Timestamp> getModified(int id) {
		return call(c -> queryOne(c, rs -> rs.getTimestamp(1), "select modified from person where id = ?", id));
	}
}
