/*
 * The preference store of this user, kept in .koguja/koguja.prefs under the user's home folder:
 * window geometry, the last congregation, the database connection (db.*, with the defaults of
 * DomConnectionConfiguration) and the report folder (report.dir).
 */
package eelk.koguja.app.preference.preference;

import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.preference.IPreferenceStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Preferences {
	private static final Logger logger = LogManager.getLogger(Preferences.class);
	/**
	 * Resolved under user.home; save() creates the .koguja folder when it is missing.
	 */
	private static final File FILE = new File(System.getProperty("user.home"), ".koguja/koguja.prefs");
	/**
	 * Built on the first getStore() call, which reads the file once; later changes to the file are
	 * not read again.
	 */
	private static Store store;

	private Preferences() {
	}

	public static IPreferenceStore getStore() {
		if (store == null)
			store = new Store();
		return store;
	}

	/** Writes the store to its file; a failure is only logged. */
	public static void save() {
		// Makes sure store exists before store.values is used below.
		getStore();
		FILE.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(FILE)) {
			// Properties.store writes only values and not the defaults behind them, so the file
			// holds just the keys that were loaded or set.
			store.values.store(out, null);
		} catch (IOException e) {
			logger.error("Saving preferences failed", e);
		}
	}

	/** The connection settings as the store holds them. */
	public static DomConnectionConfiguration getConnectionConfiguration() {
		IPreferenceStore s = getStore();
		DomConnectionConfiguration c = new DomConnectionConfiguration();
		c.setHost(s.getString("db.host"));
		// Goes through getInt, so a port that cannot be parsed becomes 0.
		c.setPort(s.getInt("db.port"));
		c.setName(s.getString("db.name"));
		c.setUser(s.getString("db.user"));
		c.setPassword(s.getString("db.password"));
		return c;
	}

	private static class Store implements IPreferenceStore {
		private final Properties defaults = new Properties();
		/**
		 * getProperty on values falls back to defaults, so getString answers the default for an
		 * unset db.* or report.dir key, and null for any other missing key.
		 */
		private final Properties values = new Properties(defaults);

		Store() {
			DomConnectionConfiguration c = new DomConnectionConfiguration();
			defaults.setProperty("db.host", c.getHost());
			defaults.setProperty("db.port", String.valueOf(c.getPort()));
			defaults.setProperty("db.name", c.getName());
			defaults.setProperty("db.user", c.getUser());
			defaults.setProperty("db.password", c.getPassword());
			defaults.setProperty("report.dir", new File(System.getProperty("user.home"), "koguja-reports").getPath());
			// A missing file leaves only the defaults. A read error is logged, and whatever was
			// loaded before the error is kept.
			if (FILE.exists()) {
				try (InputStream in = new FileInputStream(FILE)) {
					values.load(in);
				} catch (IOException e) {
					logger.error("Reading preferences failed", e);
				}
			}
		}

		@Override
		public boolean contains(String key) {
			// containsKey looks only at values, not defaults, so a key that has just a default,
			// such as db.port never saved, counts as absent.
			return values.containsKey(key);
		}

		@Override
		public int getInt(String key) {
			try {
				// A missing key with no default reads as "0", and text is trimmed first. For
				// example, " 650 " gives 650 and "abc" gives 0.
				return Integer.parseInt(values.getProperty(key, "0").trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		@Override
		public String getString(String key) {
			return values.getProperty(key);
		}

		@Override
		public void setValue(String key, int value) {
			values.setProperty(key, String.valueOf(value));
		}

		@Override
		public void setValue(String key, String value) {
			// Null becomes the empty string, because Properties rejects null values.
			values.setProperty(key, value == null ? "" : value);
		}
	}
}
