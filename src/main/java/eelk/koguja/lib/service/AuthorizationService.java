/*
 * Answers what the current user may do. A user has a level per congregation (the order of
 * IDbUtil.Permission) and may be a superuser, who may do everything. A record check asks for the
 * level in the record's own congregation; a record that is not stored is refused.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.util.IDbUtil.Permission;

import java.sql.Connection;
import java.sql.SQLException;

public class AuthorizationService extends BaseService {
	public ServiceResult<Boolean> checkUserCong(Permission p) {
		return call(c -> allowed(c, congregationId(), p));
	}

	public ServiceResult<Boolean> checkUserPerson(Permission p, int id) {
		return call(c -> allowedFor(c, "person", id, p));
	}

	public ServiceResult<Boolean> checkUserBaptism(Permission p, int id) {
		return call(c -> allowedFor(c, "baptism", id, p));
	}

	public ServiceResult<Boolean> checkUserConfirmation(Permission p, int id) {
		return call(c -> allowedFor(c, "confirmation", id, p));
	}

	public ServiceResult<Boolean> checkUserWedding(Permission p, int id) {
		return call(c -> allowedFor(c, "wedding", id, p));
	}

	public ServiceResult<Boolean> checkUserFuneral(Permission p, int id) {
		return call(c -> allowedFor(c, "funeral", id, p));
	}

	public ServiceResult<Boolean> checkUserDonation(Permission p, int id) {
		return call(c -> allowedFor(c, "donation", id, p));
	}

	/** A superuser, or an Admin of the current congregation. */
	public ServiceResult<Boolean> canManageAddresses() {
		return call(c -> allowed(c, congregationId(), Permission.Admin));
	}

	public ServiceResult<Boolean> isSuperuser() {
		return call(c -> session().getUser().isSuperuser());
	}

	private static boolean allowedFor(Connection c, String table, int id, Permission p) throws SQLException {
		// The table name is one of the constants above.
		Integer congId = queryOne(c, rs -> rs.getInt(1), "select congregation_id from " + table + " where id = ?", id);
		return congId != null && allowed(c, congId, p);
	}

	private static boolean allowed(Connection c, int congId, Permission p) throws SQLException {
		if (session().getUser().isSuperuser())
			return true;
		Integer level = queryOne(c, rs -> rs.getInt(1), "select level from user_right where user_id = ? and congregation_id = ?",
				session().getUser().getId(), congId);
		return level != null && level >= p.ordinal();
	}
}
