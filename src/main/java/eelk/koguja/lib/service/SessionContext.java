/*
 * One logged-in session: its token, the open database connection, the user, the chosen
 * congregation and what the database offers.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomUser;

import java.sql.Connection;

public class SessionContext {
	private final String token;
	private final Connection connection;
	private final DomUser user;
	private final DbConfiguration dbConfiguration;
	private DomCongregation congregation;

	public SessionContext(String token, Connection connection, DomUser user, DbConfiguration dbConfiguration) {
		this.token = token;
		this.connection = connection;
		this.user = user;
		this.dbConfiguration = dbConfiguration;
	}

	public String getToken() { return token; }
	public Connection getConnection() { return connection; }
	public DomUser getUser() { return user; }
	public DbConfiguration getDbConfiguration() { return dbConfiguration; }
	public DomCongregation getCongregation() { return congregation; }
	public void setCongregation(DomCongregation value) { congregation = value; }
}
