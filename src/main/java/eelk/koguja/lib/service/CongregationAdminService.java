/*
 * Reads congregations.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomCongregation;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a congregation by id in one transaction; the row mapper is also used by LoginService's
 * congregation lists.
 */
public class CongregationAdminService extends BaseService {
	public ServiceResult<DomCongregation> getCongregation(Integer id) {
		return call(c -> queryOne(c, CongregationAdminService::congregation, "select * from congregation where id = ?", id));
	}

	static DomCongregation congregation(ResultSet rs) throws SQLException {
		DomCongregation g = new DomCongregation();
		g.setId(rs.getInt("id"));
		g.setName(rs.getString("name"));
		// getObject keeps a missing address as null; getInt would turn it into 0.
		g.setAddressId((Integer) rs.getObject("address_id"));
		return g;
	}
}
