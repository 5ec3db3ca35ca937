/*
 * Works on a session given by its token: what its database offers, its congregation, and closing
 * it. Closing the program's own session also clears the program-wide Configuration.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

public class SessionService {
	/**
	 * Both lookups fail with the NoSession text when the token is null or no session is kept under
	 * it, since getSession returns empty in both cases.
	 */
	public ServiceResult<DbConfiguration> getConnectionConfiguration(String token) {
		return SessionManager.instance().getSession(token).map(s -> ServiceResult.success(s.getDbConfiguration()))
				.orElseGet(() -> ServiceResult.failure(ServiceError.infrastructure(Resources.getErrString("NoSession"))));
	}

	public ServiceResult<Void> setCongregation(String token, DomCongregation congregation) {
		return SessionManager.instance().getSession(token).map(s -> {
			s.setCongregation(congregation);
			return ServiceResult.<Void>success(null);
		}).orElseGet(() -> ServiceResult.failure(ServiceError.infrastructure(Resources.getErrString("NoSession"))));
	}

	/**
	 * Any session can be closed here, but the program-wide fields are cleared only when the token
	 * matches Configuration.sessionToken; an unknown or null token still succeeds.
	 */
	public ServiceResult<Void> closeSession(String token) {
		try {
			SessionManager.instance().closeSession(token);
		} catch (SQLException e) {
			// A failed close returns before the Configuration reset, so the program-wide fields
			// keep their values although SessionManager has already dropped the session.
			return ServiceResult.failure(new ServiceError(e.getMessage(), e));
		}
		if (token != null && token.equals(Configuration.sessionToken)) {
			Configuration.sessionToken = null;
			Configuration.user = null;
			Configuration.profile = null;
			Configuration.congregation = null;
			Configuration.congregations = null;
		}
		return ServiceResult.success(null);
	}
}
