/*
 * Reads persons and what belongs to them.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomShortEvent;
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

	/** The person's parents (person1 of a parent relationship), deleted ones left out. */
	public ServiceResult<List<DomPerson>> getParents(int id) {
		return call(c -> query(c, BaseService::person, "select p.* from relationship r join person p on p.id = r.person1_id "
				+ "where r.type_id = 1 and r.person2_id = ? and not p.deleted order by r.id", id));
	}

	/** The person's children, eldest first, deleted ones left out. */
	public ServiceResult<List<DomPerson>> getChildren(int id) {
		return call(c -> query(c, BaseService::person, "select p.* from relationship r join person p on p.id = r.person2_id "
				+ "where r.type_id = 1 and r.person1_id = ? and not p.deleted order by p.birth_date nulls last, p.first_name", id));
	}

	/** The current spouse: of a spouse relationship not ended before today, the latest begun; null when none. */
	public ServiceResult<DomPerson> getSpouse(int id) {
		return call(c -> queryOne(c, BaseService::person, "select p.* from relationship r join person p on p.id = "
				+ "case when r.person1_id = ? then r.person2_id else r.person1_id end where r.type_id = 2 and ? in (r.person1_id, r.person2_id) "
				+ "and (r.valid_to is null or r.valid_to >= current_date) and not p.deleted order by r.valid_from desc nulls last, r.id desc",
				id, id));
	}

	/** The other relatives: the other persons of the relationships of types beyond parent and spouse. */
	public ServiceResult<List<DomPerson>> getRelatives(int id) {
		return call(c -> query(c, BaseService::person, "select p.* from relationship r join person p on p.id = "
				+ "case when r.person1_id = ? then r.person2_id else r.person1_id end where r.type_id > 2 and ? in (r.person1_id, r.person2_id) "
				+ "and not p.deleted order by p.last_name, p.first_name", id, id));
	}

	/** The church-book records linked to the person, by event date. */
	public ServiceResult<List<DomShortEvent>> getEvents(int id) {
		return call(c -> query(c, rs -> {
			DomShortEvent e = new DomShortEvent();
			e.setType(rs.getInt("type"));
			e.setId(rs.getInt("id"));
			e.setDate(rs.getDate("event_date"));
			e.setDocNr(rs.getString("doc_nr"));
			e.setCongregationName(rs.getString("congregation_name"));
			return e;
		}, "select 0 as type, id, event_date, doc_nr, congregation_name from baptism where person_id = ? "
				+ "union all select 1, id, event_date, doc_nr, congregation_name from confirmation where person_id = ? "
				+ "union all select 2, id, event_date, doc_nr, congregation_name from funeral where person_id = ? "
				+ "union all select 3, id, event_date, doc_nr, congregation_name from wedding where ? in (groom_id, bride_id) "
				+ "order by event_date nulls last, type", id, id, id, id));
	}
}
