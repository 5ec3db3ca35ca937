/*
 * The program's texts, read from the messages bundle. getErrString, getMsgString and getGenString
 * put the prefix of their group ("Err.", "Msg.", "Gen.") before the key; getString takes the full
 * key.
 */
package eelk.koguja.lib.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Resources {
	private static final Logger logger = LogManager.getLogger(Resources.class);
	private static final ResourceBundle bundle = ResourceBundle.getBundle("eelk.koguja.lib.util.messages");

	private Resources() {
	}

	/** The text of the key, or the key between exclamation marks when the bundle lacks it. */
	public static String getString(final String key) {
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			logger.warn("Missing resource key: {}", key);
			return "!" + key + "!";
		}
	}

	public static String getErrString(final String key) {
		return getString("Err." + key);
	}

	public static String getMsgString(final String key) {
		return getString("Msg." + key);
	}

	public static String getGenString(final String key) {
		return getString("Gen." + key);
	}

	public static String getInfoMsgTitle() {
		return getGenString("Information");
	}
}
