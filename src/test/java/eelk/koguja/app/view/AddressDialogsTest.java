/*
 * Exercises the address edit view and dialog, the new-address sequence and the administration
 * dialog against the database. UI steps are registered with onShell or answer before the call that
 * shows the dialog, and act on the shell of that title. messages holds the texts of the message
 * boxes shown, which is why setUp clears it. setUp also drops superuser from every user; the admin
 * test sets it again and logs in afresh.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.dlg.DlgAddressAdmin;
import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.app.seq.SeqNewAddress;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.lib.model.DomAddress;

import java.sql.SQLException;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AddressDialogsTest extends UiTestBase {
	/**
	 * A fresh parent shell for each test's dialogs.
	 */
	private Shell shell;

	@BeforeEach
	void setUp() throws Exception {
		insert("update app_user set superuser = false");
		login();
		shell = new Shell(display);
		messages.clear();
	}

	/**
	 * Only street and house vary, so addresses made here differ in those two fields alone; all
	 * share postcode 10115, city Town, county and country.
	 */
	static int address(String street, String house) throws SQLException {
		return insert("insert into address (street, house, postcode, city, county, country) values (?, ?, '10115', 'Town', 'Harju', 'Eesti') returning id",
				street, house);
	}

	/**
	 * Table.setSelection does not notify listeners, so the Selection event is sent by hand to make
	 * the dialog react to the chosen rows.
	 */
	static void select(Table table, int... rows) {
		table.setSelection(rows);
		table.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void editDialogLoadsAndSavesTheAddress() throws Exception {
		int id = address("Edit", "1");
		DlgAddressEdit dlg = new DlgAddressEdit(shell);
		// create builds the dialog and its view, so the id can be set before open shows the loaded
		// address.
		dlg.create();
		dlg.getView().setObjectID(id);
		String[] shown = new String[1];
		onShell("Address", s -> {
			// Text 0 shows the street and text 1 the house.
			shown[0] = all(s, Text.class).get(0).getText();
			all(s, Text.class).get(1).setText("2");
			click(s, "OK");
		});
		assertEquals(Window.OK, dlg.open());
		assertEquals("Edit", shown[0]);
		assertEquals("2", value("select house from address where id = ?", id));
	}

	@Test
	void postcodeCityAndCountryAreMandatory() {
		VAddressEdit view = new VAddressEdit(shell);
		view.setAddress(new DomAddress());
		view.refresh();
		List<Text> texts = all(view, Text.class);
		// Fields 2, 3 and 5 are filled one at a time; each round, collect fails and reports the
		// first empty mandatory field, whose message is acknowledged with OK, and after the third
		// field collect passes.
		for (int field : new int[] { 2, 3, 5 }) {
			answer("OK");
			assertFalse(view.collect());
			texts.get(field).setText("x");
		}
		assertTrue(view.collect());
		assertEquals(List.of("Please enter the postcode", "Please enter the city", "Please enter the country"), messages);
	}

	@Test
	void newAddressOffersTheStoredDuplicates() throws Exception {
		int stored = address("New", "1");
		// The congregation's address supplies the prefill: only street, house and postcode are
		// typed, and the city checked at the end comes from it.
		insert("update congregation set address_id = ? where id = ?", address("Church", "1"), congId);
		SeqNewAddress seq = new SeqNewAddress(shell);
		seq.setPrefillCong(congId);
		Consumer<Shell> type = s -> {
			List<Text> t = all(s, Text.class);
			// A leading space and other case still match the stored New as a duplicate; the row
			// saved later reads NEW, without the space.
			t.get(0).setText(" NEW");
			t.get(1).setText("1");
			t.get(2).setText("10115");
			click(s, "OK");
		};
		onShell("Address", type);
		// The same typing runs twice: Use existing returns the stored address, and Save as new
		// creates a second row.
		answer("Use existing");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));
		assertEquals(stored, seq.getAddress().getId());

		onShell("Address", type);
		answer("Save as new");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));
		assertNotEquals(stored, seq.getAddress().getId());
		assertEquals("Town", value("select city from address where id = ? and street = 'NEW'", seq.getAddress().getId()));
	}

	@Test
	void adminMergesDeletesAndEdits() throws Exception {
		insert("update app_user set superuser = true");
		login();
		// a and b differ only in case and a leading space, and the two house-2 addresses likewise,
		// so the filter admin shows all four.
		int a = address("Admin", "1"), b = address(" admin", "1");
		address("Admin", "2");
		address("ADMIN ", "2");
		// a is used by two persons, one of them in the other congregation, and b by one; after the
		// merge a has all three.
		for (int p : new int[] { person("A", "One", congId), person("A", "Two", otherCongId) })
			insert("insert into person_address (person_id, address_id) values (?, ?)", p, a);
		insert("insert into person_address (person_id, address_id) values (?, ?)", person("B", "One", congId), b);
		int[] rows = new int[4];
		onShell("Address administration", s -> {
			Table table = all(s, Table.class).get(0);
			all(s, Text.class).get(0).setText("admin");
			// The test waits 500 ms after typing the filter before counting rows.
			pause(500);
			rows[0] = table.getItemCount();
			// The first two rows are merged after a Yes to the confirmation, then two rows are
			// deleted, and Show all addresses leaves one row, which is edited.
			select(table, 0, 1);
			answer("Yes");
			click(s, "Merge into");
			rows[1] = table.getItemCount();
			select(table, 0, 1);
			answer("Yes");
			click(s, "Delete");
			rows[2] = table.getItemCount();
			click(s, "Show all addresses");
			rows[3] = table.getItemCount();
			select(table, 0);
			answer("Yes");
			onShell("Address", d -> {
				// Text 6 of the address dialog is the phone.
				all(d, Text.class).get(6).setText("555");
				click(d, "OK");
			});
			click(s, "Edit");
			// Closing the administration shell lets open return so the counts can be checked.
			s.close();
		});
		new DlgAddressAdmin(shell).open();
		assertArrayEquals(new int[] { 4, 2, 0, 1 }, rows);
		assertEquals(3L, value("select count(*) from person_address where address_id = ?", a));
		// b and both house-2 addresses are gone, while the merged target a keeps its users and
		// gets the new phone.
		assertEquals(0L, value("select count(*) from address where id = ? or house = '2' and street ilike '%admin%'", b));
		assertEquals("555", value("select phone from address where id = ?", a));
		assertEquals(List.of("Merge 1 address(es) into Admin, 1, 10115 Town?", "Delete 2 address(es)?",
				"This address is used by 1 other person(s). Change it for all of them?"), messages);
	}
}
