/*
 * Logging in and what the login sequence loads: opens the connection with the connection settings,
 * checks the user's password (salted PBKDF2WithHmacSHA256) and opens the session; lists the user's
 * congregations, loads a congregation, the current user and the user's person, and recomputes the
 * full-member flags.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.util.Resources;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginService extends BaseService {
	private static final Logger logger = LogManager.getLogger(LoginService.class);
	private static final int HASH_ITERATIONS = 10000;
	private static final int HASH_BITS = 256;

	/**
	 * Opens the connection and the session for the user when the password matches; the value is the
	 * session's token. A wrong login or password is a failure with the login error text.
	 */
	public ServiceResult<String> login(DomConnectionConfiguration conn, String userName, String password) {
		Connection c = null;
		try {
			c = DriverManager.getConnection(conn.getUrl(), conn.getUser(), conn.getPassword());
			// salt and password hash of the user, read with the user's row
			String[] secret = new String[2];
			DomUser user = queryOne(c, rs -> {
				secret[0] = rs.getString("salt");
				secret[1] = rs.getString("password_hash");
				return user(rs);
			}, "select id, login, salt, password_hash, person_id, superuser from app_user where login = ?", userName);
			if (user == null || password == null || !MessageDigest.isEqual(hash(password, secret[0]), Base64.getDecoder().decode(secret[1]))) {
				c.close();
				return ServiceResult.failure(new ServiceError(Resources.getErrString("LogIn.Failed"), null));
			}
			Boolean searchV2 = queryOne(c, rs -> rs.getBoolean(1), "select exists (select 1 from pg_proc where proname = ?)", "person_search_v2");
			return ServiceResult.success(SessionManager.instance().createSession(c, user, new DbConfiguration(searchV2)));
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				if (c != null)
					c.close();
			} catch (SQLException closeEx) {
				logger.warn("Closing the connection failed", closeEx);
			}
			return ServiceResult.failure(new ServiceError(e.getMessage(), e));
		}
	}

	/** Every congregation for a superuser, otherwise those where the user has a right, by name. */
	public ServiceResult<List<DomCongregation>> listMyCongregations() {
		return call(c -> {
			DomUser user = session().getUser();
			if (user.isSuperuser())
				return query(c, CongregationAdminService::congregation, "select * from congregation order by name");
			return query(c, CongregationAdminService::congregation,
					"select g.* from congregation g join user_right r on r.congregation_id = g.id where r.user_id = ? order by g.name",
					user.getId());
		});
	}

	public ServiceResult<DomCongregation> getCongregation(int id) {
		return new CongregationAdminService().getCongregation(id);
	}

	public ServiceResult<DomUser> getCurrentUser() {
		return call(c -> session().getUser());
	}

	public ServiceResult<DomPerson> getProfile(Integer personId) {
		return call(c -> queryOne(c, BaseService::person, "select * from person where id = ?", personId));
	}

	/**
	 * A person is a full member when alive, not deleted, confirmed, and a donor in this or the
	 * previous year. The flags are recomputed for the current congregation, or before one is chosen
	 * for all of the user's congregations.
	 */
	public ServiceResult<Void> updateIsFullyQualified() {
		return call(c -> {
			SessionContext s = session();
			List<Integer> ids;
			if (s.getCongregation() != null)
				ids = List.of(s.getCongregation().getId());
			else if (s.getUser().isSuperuser())
				ids = query(c, rs -> rs.getInt(1), "select id from congregation");
			else
				ids = query(c, rs -> rs.getInt(1), "select congregation_id from user_right where user_id = ?", s.getUser().getId());
			update(c, "update person p set fully_qualified = (p.death_date is null and not p.deleted"
					+ " and exists (select 1 from confirmation f where f.person_id = p.id)"
					+ " and exists (select 1 from donation d where d.person_id = p.id"
					+ " and extract(year from d.donation_date) >= extract(year from current_date) - 1))"
					+ " where p.congregation_id = any (?)", c.createArrayOf("int4", ids.toArray()));
			return null;
		});
	}

	private static DomUser user(ResultSet rs) throws SQLException {
		DomUser u = new DomUser();
		u.setId(rs.getInt("id"));
		u.setLogin(rs.getString("login"));
		u.setPersonId((Integer) rs.getObject("person_id"));
		u.setSuperuser(rs.getBoolean("superuser"));
		return u;
	}

	private static byte[] hash(String password, String salt) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt.getBytes(StandardCharsets.UTF_8), HASH_ITERATIONS, HASH_BITS);
		return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
	}
}
