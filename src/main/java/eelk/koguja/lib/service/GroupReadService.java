/*
 * Reads a congregation's groups and the group types.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a congregation's groups with each group's type name joined in, and the group types as an
 * id-to-name map; each read runs in its own call transaction.
 */
public class GroupReadService extends BaseService {
	public ServiceResult<List<DomGroup>> listGroups(int congregationId) {
		return call(c -> query(c, rs -> {
			DomGroup g = new DomGroup();
			g.setId(rs.getInt("id"));
			g.setCongregationId(rs.getInt("congregation_id"));
			g.setGroupTypeId(rs.getInt("group_type_id"));
			g.setGroupTypeName(rs.getString("type_name"));
			g.setName(rs.getString("name"));
			return g;
		}, "select g.*, t.name as type_name from congregation_group g join group_type t on t.id = g.group_type_id"
				+ " where g.congregation_id = ? order by g.name", congregationId));
	}

	/** The group types' names by their ids, in name order. */
	public ServiceResult<Map<Integer, String>> listGroupTypes() {
		return call(c -> {
			Map<Integer, String> types = new LinkedHashMap<Integer, String>();
			// The list built from put's return values is discarded; the rows are collected in the
			// map, and LinkedHashMap keeps the query's name order.
			query(c, rs -> types.put(rs.getInt("id"), rs.getString("name")), "select id, name from group_type order by name");
			return types;
		});
	}
}
