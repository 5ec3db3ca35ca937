/*
 * Reads persons and what belongs to them.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.util.List;

public class PersonReadService extends BaseService {
	/**
	 * The persons found by the schema's search function: blank or null conditions match all, names
	 * match from their start ignoring case, deleted persons are left out. The current congregation's
	 * persons, or every congregation's when allCongregations is set.
	 */
	public ServiceResult<List<DomPerson>> searchPersons(String first, String last, Date birth, String code, boolean allCongregations) {
		return call(c -> query(c, BaseService::person, "select * from person_search_v2(?, ?, ?, ?, ?)",
				Util.c(first), Util.c(last), birth, Util.c(code), allCongregations ? null : congregationId()));
	}

	/** The person, or null when it is not stored. */
	public ServiceResult<DomPerson> getPerson(int id) {
		return call(c -> queryOne(c, BaseService::person, "select * from person where id = ?", id));
	}
}
