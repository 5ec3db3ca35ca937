/*
 * The program's stored preferences: window geometry, the last congregation, the connection
 * settings and the report folder.
 */
package eelk.koguja.lib.preference;

public interface IPreferenceStore {
	boolean contains(String key);

	int getInt(String key);

	String getString(String key);

	void setValue(String key, int value);

	void setValue(String key, String value);
}
