/*
 * The start and the main window as Main joins them: login and the congregation choice, logout, the
 * search bar with the result list, groups and the menus.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.dlg.DlgGroupAdd;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqLogin;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.PersonReadService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MainWindowTest extends UiTestBase {
	/**
	 * One main window serves every test: it is opened without blocking before all tests and closed
	 * after them, and each test logs in again through start.
	 */
	private static DlgMain main;
	private static int jaan;
	private static int mari;
	private static int peeter;

	@BeforeAll
	static void openMainWindow() throws Exception {
		// Level 0 on the other congregation gives the user a second congregation to choose at
		// login.
		insert("insert into user_right (user_id, congregation_id, level) values (?, ?, 0)", userId, otherCongId);
		jaan = person("Jaan", "Tamm", congId);
		mari = person("Mari", "Tamm", congId);
		peeter = person("Peeter", "Tamm", congId);
		// jaan is linked to mari (type 2) and to peeter (type 1), so from mari level 1 reaches
		// jaan and level 2 also reaches peeter.
		insert("insert into relationship (person1_id, person2_id, type_id) values (?, ?, 2), (?, ?, 1)", jaan, mari, jaan, peeter);
		insert("insert into donation (congregation_id, person_id, donation_date, amount) values (?, ?, '2024-05-01', 20)", congId, jaan);
		insert("insert into group_type (name) values ('Choir'), ('Youth')");
		// Group type 1 is shown as Choir in the group list, so this group lists as Church choir
		// (Choir).
		insert("insert into congregation_group (congregation_id, group_type_id, name) values (?, 1, 'Church choir')", congId);
		main = DlgMain.instance();
		// Without blocking, open returns at once and the tests drive the window on the same
		// thread.
		main.setBlockOnOpen(false);
		main.open();
	}

	@AfterAll
	static void closeMainWindow() {
		main.close();
	}

	@AfterEach
	void clearProperties() {
		System.clearProperty("kuser");
		System.clearProperty("kpass");
		System.clearProperty("kkogid");
	}

	/**
	 * kuser and kpass give the credentials for main.login; kkogid names the congregation, and a
	 * null congregation leaves the stored preference to decide.
	 */
	private static void start(String congregation) {
		System.setProperty("kuser", "test");
		System.setProperty("kpass", "test");
		if (congregation == null)
			System.clearProperty("kkogid");
		else
			System.setProperty("kkogid", congregation);
		main.login();
	}

	/**
	 * All label texts of a shell joined by spaces, so an error message can be searched as one
	 * string.
	 */
	private static String labels(Shell s) {
		return all(s, Label.class).stream().map(Label::getText).collect(Collectors.joining(" "));
	}

	private static List<String> rows(Table t) {
		return Arrays.stream(t.getItems()).map(TableItem::getText).collect(Collectors.toList());
	}

	/**
	 * The first table of the main shell is the result list.
	 */
	private static Table results() {
		return all(main.getShell(), Table.class).get(0);
	}

	@Test
	void startLogsInAndShowsUserCongregationAndGroups() {
		Preferences.getStore().setValue(SeqLogin.LOGIN_CONGREGATION, congId);
		start(null);
		// The title joins the window name, the congregation and the user, separated by " - ".
		assertEquals("Koguja - Test congregation - test", main.getShell().getText());
		assertEquals("test", main.getUserButton().getText());
		assertEquals("Test congregation", main.getCongButton().getText());
		assertEquals(List.of("Church choir (Choir)"), Arrays.asList(all(main.getShell(), org.eclipse.swt.widgets.List.class).get(0).getItems()));
	}

	@Test
	void congregationIsTheGivenOneElseTheStoredOneElseTheFirst() {
		Preferences.getStore().setValue(SeqLogin.LOGIN_CONGREGATION, congId);
		// A given congregation wins over the stored one and is then stored in its place.
		start(String.valueOf(otherCongId));
		assertEquals(otherCongId, Configuration.congregation.getId());
		assertEquals(otherCongId, Preferences.getStore().getInt(SeqLogin.LOGIN_CONGREGATION));
		Preferences.getStore().setValue(SeqLogin.LOGIN_CONGREGATION, congId);
		start(null);
		assertEquals(congId, Configuration.congregation.getId());
		// With -1 stored and none given, the test expects Other congregation, the first one
		// offered.
		Preferences.getStore().setValue(SeqLogin.LOGIN_CONGREGATION, -1);
		start(null);
		assertEquals("Other congregation", Configuration.congregation.getName());
	}

	@Test
	void wrongPasswordAsksAgainAndTheConnectionButtonOpensTheSettings() {
		String[] error = new String[1];
		// Each handler registers the next one before acting, so they follow the shells in order:
		// Login with a wrong password, the Login failed message, Login again, where Connection...
		// opens the settings, and a last Login with the right password.
		onShell("Login", s -> {
			onShell("Login failed", e -> {
				error[0] = labels(e);
				onShell("Login", s2 -> {
					onShell("Database connection", c -> {
						onShell("Login", s3 -> login(s3, "test"));
						all(c, Text.class).get(0).setText("127.0.0.1");
						// Text 2 of the connection settings takes the database name from the base
						// class.
						all(c, Text.class).get(2).setText(DB);
						click(c, "OK");
					});
					click(s2, "Connection...");
				});
				click(e, "OK");
			});
			login(s, "wrong");
		});
		main.login();
		assertTrue(error[0].contains("wrong user name or password"), error[0]);
		assertEquals("test", Configuration.user.getLogin());
	}

	private static void login(Shell s, String password) {
		all(s, Text.class).get(0).setText("test");
		all(s, Text.class).get(1).setText(password);
		click(s, "OK");
	}

	@Test
	void databaseWithoutThePersonSearchIsRefused() throws Exception {
		String[] error = new String[1];
		// Without person_search_v2 the login is refused as too old a database; the function is
		// renamed back after start returns.
		insert("alter function person_search_v2 rename to person_search_old");
		onShell("Login failed", e -> {
			error[0] = labels(e);
			onShell("Login", s -> click(s, "Cancel"));
			click(e, "OK");
		});
		start(null);
		insert("alter function person_search_old rename to person_search_v2");
		assertTrue(error[0].contains("too old"), error[0]);
		// A refused login leaves no session token.
		assertNull(Configuration.sessionToken);
	}

	@Test
	void propertyCredentialsOfAUserWithoutCongregationsAskAgain() throws Exception {
		// lone copies the salt and hash of test, so the password test is right, but lone has no
		// user_right rows.
		insert("insert into app_user (login, salt, password_hash) select 'lone', salt, password_hash from app_user where login = 'test'");
		// Even with property credentials, a user without congregations gets the Login dialog
		// again, and Cancel leaves no session.
		onShell("Login", s -> click(s, "Cancel"));
		System.setProperty("kuser", "lone");
		System.setProperty("kpass", "test");
		main.login();
		assertNull(Configuration.sessionToken);
	}

	@Test
	void searchFillsTheResultsWhoseRowsOpenPreviewsRelativesAndDonations() {
		start(String.valueOf(congId));
		// Text 1 of the main shell is the search field.
		all(main.getShell(), Text.class).get(1).setText("tamm");
		click(main.getShell(), "Search");
		assertEquals(3, results().getItemCount());
		assertTrue(rows(results()).get(0).startsWith("Person: Jaan Tamm"), rows(results()).get(0));

		results().setSelection(0);
		// DefaultSelection on a row opens its preview in a tab named after the person.
		results().notifyListeners(SWT.DefaultSelection, new Event());
		TabFolder tabs = all(main.getShell(), TabFolder.class).get(0);
		assertEquals("Jaan Tamm", tabs.getItem(tabs.getSelectionIndex()).getText());

		results().setSelection(1);
		// Menu item 0 asks for the relation level; with 1, the list becomes the selected person
		// and the one direct relative.
		onShell("Find relatives...", s -> {
			all(s, Text.class).get(0).setText("1");
			click(s, "OK");
		});
		results().getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		// Each row starts with Person:, so word 1 of a row is the first name.
		assertEquals(List.of("Mari", "Jaan"), rows(results()).stream().map(r -> r.split(" ")[1]).collect(Collectors.toList()));

		results().setSelection(1);
		// Row 1 is now jaan, and menu item 1 lists his single donation, which opens in a tab whose
		// title starts with Donation.
		results().getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, results().getItemCount());
		results().setSelection(0);
		results().notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(tabs.getItem(tabs.getSelectionIndex()).getText().startsWith("Donation"));
	}

	@Test
	void relativesAreFoundUpToTheLevel() {
		start(String.valueOf(congId));
		assertEquals(List.of(jaan), new PersonReadService().findRelatives(mari, 1).getValue().stream().map(Result::getId).toList());
		assertEquals(List.of(jaan, peeter), new PersonReadService().findRelatives(mari, 2).getValue().stream().map(Result::getId).toList());
	}

	@Test
	void logoutClearsTheWindow() {
		start(String.valueOf(congId));
		click(main.getShell(), "Search");
		results().setSelection(0);
		results().notifyListeners(SWT.DefaultSelection, new Event());
		// Yes answers the question the logout asks while a preview is open.
		answer("Yes");
		main.getUserButton().run();
		assertNull(Configuration.user);
		assertEquals("Koguja", main.getShell().getText());
		assertEquals("Not logged in", main.getUserButton().getText());
		assertEquals(0, results().getItemCount());
		assertEquals(0, all(main.getShell(), TabFolder.class).get(0).getItemCount());
	}

	@Test
	void newGroupNeedsTypeAndNameAndIsListed() {
		start(String.valueOf(congId));
		// The three flags record whether OK is found before any input, after choosing the type and
		// after typing the name; only the last is expected true.
		boolean[] okEnabled = new boolean[3];
		onShell("New group", s -> {
			okEnabled[0] = find(s, "OK") != null;
			Combo type = all(s, Combo.class).get(0);
			type.select(Arrays.asList(type.getItems()).indexOf("Youth"));
			type.notifyListeners(SWT.Selection, new Event());
			okEnabled[1] = find(s, "OK") != null;
			all(s, Text.class).get(0).setText("Young adults");
			okEnabled[2] = find(s, "OK") != null;
			click(s, "OK");
		});
		// open returns once the handler above clicks OK.
		new DlgGroupAdd(main.getShell()).open();
		assertArrayEquals(new boolean[] { false, false, true }, okEnabled);
		assertTrue(Arrays.asList(all(main.getShell(), org.eclipse.swt.widgets.List.class).get(0).getItems()).contains("Young adults (Youth)"));
	}

	@Test
	void menusGuardAddressAdministrationAndCreateNewPersons() throws Exception {
		start(String.valueOf(congId));
		// Register menu: item 0 makes a new person, item 1 opens address administration.
		MenuItem[] register = main.getShell().getMenuBar().getItem(1).getMenu().getItems();
		// At level 1 address administration is refused with a message; at level 3 it opens, and
		// the handler closes it at once.
		insert("update user_right set level = 1 where congregation_id = ?", congId);
		messages.clear();
		answer("OK");
		register[1].notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of("You are not permitted to do this"), messages);

		insert("update user_right set level = 3 where congregation_id = ?", congId);
		onShell("Address administration", s -> s.close());
		register[1].notifyListeners(SWT.Selection, new Event());

		// The new person's first and last name go into texts 0 and 1, and saving opens a tab named
		// after the person.
		onShell("Person", s -> {
			all(s, Text.class).get(0).setText("Anu");
			all(s, Text.class).get(1).setText("Saar");
			click(s, "Save");
		});
		register[0].notifyListeners(SWT.Selection, new Event());
		TabFolder tabs = all(main.getShell(), TabFolder.class).get(0);
		assertEquals("Anu Saar", tabs.getItem(tabs.getSelectionIndex()).getText());
	}
}
