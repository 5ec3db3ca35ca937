/*
 * Where the database is and as whom to connect to it; the start fills it from the preferences.
 */
package eelk.koguja.lib.model;

public class DomConnectionConfiguration {
	private String host = "localhost";
	private int port = 5432;
	private String name = "koguja";
	private String user = "postgres";
	private String password = "";

	public String getHost() { return host; }
	public void setHost(String value) { host = value; }
	public int getPort() { return port; }
	public void setPort(int value) { port = value; }
	public String getName() { return name; }
	public void setName(String value) { name = value; }
	public String getUser() { return user; }
	public void setUser(String value) { user = value; }
	public String getPassword() { return password; }
	public void setPassword(String value) { password = value; }

	public String getUrl() {
		return "jdbc:postgresql://" + host + ":" + port + "/" + name;
	}
}
