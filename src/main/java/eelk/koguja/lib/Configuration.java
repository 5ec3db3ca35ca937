/*
 * The program-wide state of the logged-in session: its token, the user, the user's person profile,
 * the chosen congregation and the user's congregations, and the database connection settings that
 * the next login uses. SeqLogin fills it; closing the session clears it.
 */
package eelk.koguja.lib;

import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;

import java.util.List;

public final class Configuration {
	public static String sessionToken;
	public static DomUser user;
	public static DomPerson profile;
	public static DomCongregation congregation;
	public static List<DomCongregation> congregations;
	public static DomConnectionConfiguration connectionConfiguration = new DomConnectionConfiguration();

	private Configuration() {
	}
}
