/*
 * A user of the program, with the person who is that user, if any.
 */
package eelk.koguja.lib.model;

public class DomUser extends BusinessObject {
	private String login;
	private Integer personId;
	private boolean superuser;

	public String getLogin() { return login; }
	public void setLogin(String value) { login = value; }
	public Integer getPersonId() { return personId; }
	public void setPersonId(Integer value) { personId = value; }
	public boolean isSuperuser() { return superuser; }
	public void setSuperuser(boolean value) { superuser = value; }
}
