/*
 * Finds the same person in other congregations: persons not deleted with the same first name, last
 * name and birth date, in a congregation other than the person's own (the current one for a new
 * person).
 */
package eelk.koguja.lib.service;

import java.sql.Date;
import java.util.List;

public class PersonDuplicateCheckService extends BaseService {
	/** The names of the congregations where such a person is registered, in alphabetical order. */
	public ServiceResult<List<String>> findDuplicateCongregations(String first, String last, Date birth, int personId) {
		return call(c -> query(c, rs -> rs.getString(1), "select distinct g.name from person p join congregation g on g.id = p.congregation_id"
				+ " where not p.deleted and p.first_name = ? and p.last_name = ? and p.birth_date = ? and p.id <> ?"
				+ " and p.congregation_id <> coalesce((select congregation_id from person where id = ?), ?) order by g.name",
				first, last, birth, personId, personId, congregationId()));
	}
}
