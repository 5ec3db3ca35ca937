/*
 * Keeps the open sessions by token and which one is current; every service works on the current
 * session's connection.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomUser;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionManager {
	private static final SessionManager instance = new SessionManager();

	private final Map<String, SessionContext> sessions = new ConcurrentHashMap<String, SessionContext>();
	private SessionContext current;

	private SessionManager() {
	}

	public static SessionManager instance() {
		return instance;
	}

	/** Opens a session on the connection, makes it current and returns its token. */
	public String createSession(Connection connection, DomUser user, DbConfiguration dbConfiguration) {
		String token = UUID.randomUUID().toString();
		SessionContext session = new SessionContext(connection, user, dbConfiguration);
		sessions.put(token, session);
		current = session;
		return token;
	}

	public Optional<SessionContext> getSession(String token) {
		return token == null ? Optional.empty() : Optional.ofNullable(sessions.get(token));
	}

	public Optional<SessionContext> getCurrentSession() {
		return Optional.ofNullable(current);
	}

	/** Closes the session's connection and forgets it; an unknown token does nothing. */
	public void closeSession(String token) throws SQLException {
		SessionContext session = token == null ? null : sessions.remove(token);
		if (session == null)
			return;
		if (session == current)
			current = null;
		session.getConnection().close();
	}

	public void clearCurrentSession() {
		current = null;
	}
}
