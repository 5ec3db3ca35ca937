/*
 * The base of the tests: a fresh test database from schema.sql for each test class, with two
 * congregations and a user "test" (password "test") who is logged in through LoginService as the
 * start does; the SWT display; and answering a modal dialog by pressing one of its buttons or by
 * running work on it.
 */
package eelk.koguja;

import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.service.LoginService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.SessionService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

public abstract class TestBase {
	protected static final String DB = System.getProperty("koguja.test.db", "koguja_test");
	/** Salt and PBKDF2 hash of the password "test". */
	private static final String SALT = "t3stSaltValue01";
	private static final String HASH = "Km97XCaXT2No1pp7NIQ6T/4Toq/ClGlnvXmBj/2+YmU=";

	protected static Display display;
	protected static Connection db;
	protected static int congId;
	protected static int otherCongId;
	protected static int userId;

	@BeforeAll
	static void createDatabase() throws Exception {
		display = Display.getDefault();
		try (Connection admin = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "")) {
			admin.createStatement().execute("drop database if exists " + DB + " with (force)");
			admin.createStatement().execute("create database " + DB);
		}
		db = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/" + DB, "postgres", "");
		db.createStatement().execute(Files.readString(Path.of("src/main/resources/db/schema.sql")));
		congId = insert("insert into congregation (name) values ('Test congregation') returning id");
		otherCongId = insert("insert into congregation (name) values ('Other congregation') returning id");
		userId = insert("insert into app_user (login, salt, password_hash) values ('test', ?, ?) returning id", SALT, HASH);
		insert("insert into user_right (user_id, congregation_id, level) values (?, ?, 3)", userId, congId);
		Configuration.connectionConfiguration = connection();
	}

	@AfterAll
	static void closeDatabase() throws Exception {
		new SessionService().closeSession(Configuration.sessionToken);
		db.close();
	}

	protected static DomConnectionConfiguration connection() {
		DomConnectionConfiguration c = new DomConnectionConfiguration();
		c.setHost("127.0.0.1");
		c.setName(DB);
		return c;
	}

	/** Logs the test user in and chooses the test congregation, as the login sequence does. */
	protected static void login() {
		ServiceResult<String> r = new LoginService().login(connection(), "test", "test");
		Configuration.sessionToken = r.getValue();
		Configuration.congregation = new LoginService().getCongregation(congId).getValue();
		Configuration.user = new LoginService().getCurrentUser().getValue();
		new SessionService().setCongregation(Configuration.sessionToken, Configuration.congregation);
	}

	/** Runs the statement; for "returning id" statements the id is returned. */
	protected static int insert(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			if (ps.execute()) {
				ResultSet rs = ps.getResultSet();
				return rs.next() ? rs.getInt(1) : 0;
			}
			return ps.getUpdateCount();
		}
	}

	/** The first column of the first row. */
	protected static Object value(String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = db.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	protected static int person(String first, String last, int cong) throws SQLException {
		return insert("insert into person (congregation_id, first_name, last_name, sex) values (?, ?, ?, 0) returning id", cong, first, last);
	}

	/**
	 * Once a shell other than the excepted ones shows a button with this label (mnemonics
	 * ignored), presses it; the newest such shell is taken. The press is made from the event loop
	 * of the dialog that is open by then.
	 */
	protected static void press(String label, Shell... except) {
		List<Shell> skipped = Arrays.asList(except);
		when(s -> !skipped.contains(s) && find(s, label) != null, s -> click(s, label));
	}

	/**
	 * Once a shown shell passes the test (the newest is tried first), runs the work on it; failing
	 * work closes the shell.
	 */
	protected static void when(Predicate<Shell> test, Consumer<Shell> work) {
		display.timerExec(150, new Runnable() {
			int tries;

			@Override
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = shells.length - 1; i >= 0; i--)
					if (shells[i].isVisible() && test.test(shells[i])) {
						try {
							work.accept(shells[i]);
						} catch (RuntimeException | Error e) {
							shells[i].dispose();
							throw e;
						}
						return;
					}
				if (tries++ < 100)
					display.timerExec(100, this);
			}
		});
	}

	protected static void click(Control root, String label) {
		click(find(root, label));
	}

	protected static void click(Button b) {
		if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** The controls of this kind under c, in layout order. */
	@SuppressWarnings("unchecked")
	protected static <T extends Control> List<T> all(Control c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(c))
			list.add((T) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				list.addAll(all(child, type));
		return list;
	}

	protected static Button find(Control c, String label) {
		if (c instanceof Button && c.isEnabled() && ((Button) c).getText().replace("&", "").equals(label))
			return (Button) c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Button b = find(child, label);
				if (b != null)
					return b;
			}
		return null;
	}
}
