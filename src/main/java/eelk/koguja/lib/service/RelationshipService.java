/*
 * Reads and stores relationships between persons, and lists the relationship types.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomRelationship;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RelationshipService extends BaseService {
	/** The relationship, or null when it is not stored. */
	public ServiceResult<DomRelationship> loadRelationship(int id) {
		return call(c -> queryOne(c, RelationshipService::relationship, "select * from relationship where id = ?", id));
	}

	/** The person's relationships in the order they were made, each with the other person's name. */
	public ServiceResult<List<DomRelationship>> listRelationships(int personId) {
		return call(c -> query(c, rs -> {
			DomRelationship r = relationship(rs);
			r.setOtherName(rs.getString("other_name"));
			return r;
		}, "select r.*, concat_ws(' ', p.first_name, p.last_name) as other_name from relationship r join person p on p.id = "
				+ "case when r.person1_id = ? then r.person2_id else r.person1_id end where ? in (r.person1_id, r.person2_id) order by r.id",
				personId, personId));
	}

	/** Stores a new relationship and returns its id. */
	public ServiceResult<Integer> createRelationship(DomRelationship r) {
		return call(c -> update(c, "insert into relationship (person1_id, person2_id, type_id, comment, valid_from, valid_to) "
				+ "values (?, ?, ?, ?, ?, ?) returning id",
				r.getPerson1Id(), r.getPerson2Id(), r.getTypeId(), r.getComment(), r.getValidFrom(), r.getValidTo()));
	}

	public ServiceResult<Integer> updateRelationship(DomRelationship r) {
		return call(c -> update(c, "update relationship set person1_id = ?, person2_id = ?, type_id = ?, comment = ?, valid_from = ?, "
				+ "valid_to = ? where id = ?",
				r.getPerson1Id(), r.getPerson2Id(), r.getTypeId(), r.getComment(), r.getValidFrom(), r.getValidTo(), r.getId()));
	}

	/** Ends the relationship on the date, leaving the rest of it as stored. */
	public ServiceResult<Integer> endRelationship(int id, Date date) {
		return call(c -> update(c, "update relationship set valid_to = ? where id = ?", date, id));
	}

	/** The relationship types' names by id, in the order of the ids. */
	public ServiceResult<Map<Integer, String>> listTypes() {
		return call(c -> {
			Map<Integer, String> types = new LinkedHashMap<Integer, String>();
			query(c, rs -> types.put(rs.getInt("id"), rs.getString("name")), "select id, name from relationship_type order by id");
			return types;
		});
	}

	private static DomRelationship relationship(ResultSet rs) throws SQLException {
		DomRelationship r = new DomRelationship();
		r.setId(rs.getInt("id"));
		r.setPerson1Id(rs.getInt("person1_id"));
		r.setPerson2Id(rs.getInt("person2_id"));
		r.setTypeId(rs.getInt("type_id"));
		r.setComment(rs.getString("comment"));
		r.setValidFrom(rs.getDate("valid_from"));
		r.setValidTo(rs.getDate("valid_to"));
		return r;
	}
}
