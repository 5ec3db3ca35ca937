/*
 * Reads persons and what belongs to them.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomPerson;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

public class PersonReadService extends BaseService {
	/** The persons at the address whom the user may see and who are not deleted (see AddressEditService). */
	public ServiceResult<List<DomPerson>> listPublicPersonsWithAddress(int addressId) {
		return call(c -> publicPersonsWithAddress(c, addressId));
	}

	static List<DomPerson> publicPersonsWithAddress(Connection c, int addressId) throws SQLException {
		return query(c, BaseService::person, "select p.* from person p where p.id in (select person_id from person_address where address_id = ?)"
				+ " and not p.deleted and " + AddressEditService.SEES + " order by p.last_name, p.first_name, p.id",
				addressId, session().getUser().getId());
	}
}
