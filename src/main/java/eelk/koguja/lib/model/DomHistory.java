/*
 * One version of a stored row in its history list. The id is the history row's (0 for the current
 * version); modified is the time of the change that ended this version (for the current one, the
 * row's last change), modifiedComment that change's comment, userLogin who made it.
 */
package eelk.koguja.lib.model;

public class DomHistory extends BusinessObject {
	private String userLogin;

	public String getUserLogin() { return userLogin; }
	public void setUserLogin(String value) { userLogin = value; }
}
