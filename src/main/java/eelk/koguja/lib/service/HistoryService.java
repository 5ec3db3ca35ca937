/*
 * The versions of a stored row: the row as it is now and the earlier versions that the services
 * stored in the history table before each update (see BaseService.storeHistory).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomHistory;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryService extends BaseService {
	/**
	 * The row's versions newest first: the current one (id 0), then the stored ones; empty when the
	 * row is not stored. The table name comes from the previews' own constants, never from input.
	 */
	public ServiceResult<List<DomHistory>> listHistory(String table, int id) {
		return call(c -> {
			List<DomHistory> list = query(c, rs -> history(0, rs.getTimestamp(1), null, null),
					"select modified from " + table + " where id = ?", id);
			if (!list.isEmpty())
				list.addAll(query(c, rs -> history(rs.getInt(1), rs.getTimestamp(2), rs.getString(3), rs.getString(4)),
						"select h.id, h.modified, u.login, h.comment from history h left join app_user u on u.id = h.user_id "
						+ "where h.table_name = ? and h.record_id = ? order by h.id desc", table, id));
			return list;
		});
	}

	/**
	 * A version of the row (historyId 0 for the current one) as column name -> value as text, null
	 * for an empty value; dates as yyyy-mm-dd, booleans as true/false. Empty when not found.
	 */
	public ServiceResult<Map<String, String>> getVersion(String table, int id, int historyId) {
		return call(c -> {
			Map<String, String> row = new HashMap<String, String>();
			if (historyId == 0)
				query(c, rs -> row.put(rs.getString(1), rs.getString(2)),
						"select e.key, e.value from " + table + " t, json_each_text(row_to_json(t)) e where t.id = ?", id);
			else
				query(c, rs -> row.put(rs.getString(1), rs.getString(2)), "select e.key, e.value from history h, json_each_text(h.data) e "
						+ "where h.id = ? and h.table_name = ? and h.record_id = ?", historyId, table, id);
			return row;
		});
	}

	private static DomHistory history(int id, Timestamp modified, String login, String comment) {
		DomHistory h = new DomHistory();
		h.setId(id);
		h.setModified(modified);
		h.setUserLogin(login);
		h.setModifiedComment(comment);
		return h;
	}
}
