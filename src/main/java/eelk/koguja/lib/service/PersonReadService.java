/*
 * Reads persons and what belongs to them.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.util.Util;

import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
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

	/** The persons at the address whom the user may see and who are not deleted (see AddressEditService). */
	public ServiceResult<List<DomPerson>> listPublicPersonsWithAddress(int addressId) {
		return call(c -> publicPersonsWithAddress(c, addressId));
	}

	static List<DomPerson> publicPersonsWithAddress(Connection c, int addressId) throws SQLException {
		return query(c, BaseService::person, "select p.* from person p where p.id in (select person_id from person_address where address_id = ?)"
				+ " and not p.deleted and " + AddressEditService.SEES + " order by p.last_name, p.first_name, p.id",
				addressId, session().getUser().getId());
	}

	/** The person's addresses with their validity, in the order they were added. */
	public ServiceResult<List<DomPersonAddress>> getPersonAddresses(Integer personId) {
		return call(c -> query(c, rs -> {
			DomPersonAddress pa = new DomPersonAddress(personId, AddressEditService.address(rs));
			pa.setId(rs.getInt("pa_id"));
			pa.setValidFrom(rs.getDate("valid_from"));
			pa.setValidTo(rs.getDate("valid_to"));
			return pa;
		}, "select a.*, pa.id as pa_id, pa.valid_from, pa.valid_to from person_address pa join address a on a.id = pa.address_id"
				+ " where pa.person_id = ? order by pa.id", personId));
	}

	/**
	 * The addresses of the person's relatives (persons linked to the person by a relationship in
	 * either direction) whom the user may see and who are not deleted.
	 */
	public ServiceResult<List<DomAddress>> listRelativeAddresses(int personId) {
		return call(c -> query(c, AddressEditService::address, "select distinct a.* from address a join person_address pa on pa.address_id = a.id"
				+ " join person p on p.id = pa.person_id where p.id in (select person2_id from relationship where person1_id = ?"
				+ " union select person1_id from relationship where person2_id = ?) and not p.deleted and " + AddressEditService.SEES
				+ " order by a.id", personId, personId, session().getUser().getId()));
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

	/**
	 * The persons linked to the person through at most level relationships, of any type and in
	 * either direction; the person and deleted persons are left out. The list may be changed.
	 */
	public ServiceResult<List<PersonResult>> findRelatives(int personId, int level) {
		return call(c -> query(c, rs -> new PersonResult(person(rs), rs.getString("congregation_name")),
				"with recursive rel (id, depth) as (select ?::int, 0 union select case when r.person1_id = rel.id"
						+ " then r.person2_id else r.person1_id end, rel.depth + 1 from rel join relationship r"
						+ " on rel.id in (r.person1_id, r.person2_id) where rel.depth < ?)"
						+ " select p.*, g.name as congregation_name from person p join congregation g on g.id = p.congregation_id"
						+ " where p.id in (select id from rel) and p.id <> ? and not p.deleted order by p.last_name, p.first_name",
				personId, level, personId));
	}
}
