/*
 * One logged-in session: the open database connection, the user, the chosen
 * congregation and what the database offers.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomUser;

import java.sql.Connection;

/**
 * Only the congregation can change after construction; the connection, user and database
 * configuration stay fixed for the session's life, and SessionManager.closeSession closes the
 * connection held here.
 */
public class SessionContext {
	private final Connection connection;
	private final DomUser user;
	private final DbConfiguration dbConfiguration;
	/**
	 * Null until setCongregation is called, as SessionService.setCongregation does after login, so
	 * getCongregation returns null before a congregation is chosen.
	 */
	private DomCongregation congregation;

	public SessionContext(Connection connection, DomUser user, DbConfiguration dbConfiguration) {
		this.connection = connection;
		this.user = user;
		this.dbConfiguration = dbConfiguration;
	}

	public Connection getConnection() { return connection; }
	public DomUser getUser() { return user; }
	public DbConfiguration getDbConfiguration() { return dbConfiguration; }
	public DomCongregation getCongregation() { return congregation; }
	public void setCongregation(DomCongregation value) { congregation = value; }
}
