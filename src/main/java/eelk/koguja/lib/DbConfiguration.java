/*
 * What the connected database offers, read once when the session is opened.
 */
package eelk.koguja.lib;

public class DbConfiguration {
	private final boolean personSearchV2Available;

	public DbConfiguration(boolean personSearchV2Available) {
		this.personSearchV2Available = personSearchV2Available;
	}

	/**
	 * Whether the database has the person search function of the current schema; an older
	 * database lacks it and is refused at login.
	 */
	public boolean isPersonSearchV2Available() {
		return personSearchV2Available;
	}
}
