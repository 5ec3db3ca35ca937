/*
 * Checks the address list of a person card against the database. Each test starts with a person
 * linked to two addresses: a shared one that another person also uses, and an own one. Both are
 * loaded into a fresh VAddressList. The tests press its buttons, drive the dialogs those buttons
 * raise through onShell and answer, and then check the in-memory list, including the ids marked
 * for deletion. The last test saves such a list through AddressEditService and reads it back
 * through PersonReadService.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.service.AddressEditService;
import eelk.koguja.lib.service.PersonReadService;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VAddressListTest extends UiTestBase {
	/**
	 * Grows with each test so that the streets made in one test differ from those of earlier tests
	 * in the run.
	 */
	private static int n;
	private int person, shared, own;
	private VAddressList view;

	@BeforeEach
	void setUp() throws Exception {
		login();
		messages.clear();
		n++;
		person = person("Mari", "Tamm", congId);
		shared = AddressDialogsTest.address("Shared" + n, "1");
		own = AddressDialogsTest.address("Own" + n, "2");
		link(person, shared);
		link(person("Jaan", "Tamm", congId), shared);
		link(person, own);
		view = new VAddressList(new Shell(display));
		// The view must be given the person, loaded and refreshed before its buttons act on the
		// entries. The tests below treat row 0 as the shared address and row 1 as the own one.
		view.setObjectID(person);
		view.load(null);
		view.refresh();
	}

	private static void link(int person, int address) throws SQLException {
		insert("insert into person_address (person_id, address_id) values (?, ?)", person, address);
	}

	private void select(int row) {
		org.eclipse.swt.widgets.List list = all(view, org.eclipse.swt.widgets.List.class).get(0);
		list.setSelection(row);
		// setSelection does not fire listeners in SWT, so the Selection event is sent by hand for
		// the view to notice the chosen row.
		list.notifyListeners(SWT.Selection, new Event());
	}

	private DomPersonAddress entry(int i) {
		return view.getAddressList().get(i);
	}

	private static void type(Shell s, String street, String house) {
		List<Text> t = all(s, Text.class);
		t.get(0).setText(street);
		t.get(1).setText(house);
		t.get(2).setText("10115");
		t.get(3).setText("Town");
		t.get(4).setText("Harju");
		click(s, "OK");
	}

	@Test
	void newAddressIsAddedUnsavedAndAStoredOneOnlyOnce() {
		// The first New repeats the own address, so the similar-address dialog offers the stored
		// one. Taking it is refused with a message, because the person already has it.
		onShell("Address", s -> type(s, "Own" + n, "2"));
		onShell("Similar addresses", s -> {
			answer("OK");
			click(s, "Use existing");
		});
		click(view, "New");
		onShell("Address", s -> type(s, "Fresh" + n, "3"));
		click(view, "New");
		assertEquals("The person already has this address.", messages.get(0));
		assertEquals(3, view.getAddressList().size());
		// The second New adds an unsaved entry, with id -1 and no address id until the list is
		// saved.
		assertEquals(-1, entry(2).getId());
		assertNull(entry(2).getAddressId());
	}

	@Test
	void editingASharedAddressForEveryoneFlagsIt() {
		select(0);
		String[] users = new String[1];
		onShell("Shared address", s -> {
			users[0] = all(s, Text.class).get(0).getText();
			click(s, "Change it for everyone");
			click(s, "OK");
		});
		onShell("Address", s -> {
			// The seventh Text of the address dialog holds the phone.
			all(s, Text.class).get(6).setText("555");
			click(s, "OK");
		});
		click(view, "Edit");
		assertTrue(users[0].contains("Jaan Tamm"));
		assertTrue(entry(0).isAddressChanged());
		assertEquals("555", entry(0).getAddress().getPhone());
		// Changing it for everyone edits the shared address in place and keeps its id.
		assertEquals(shared, entry(0).getAddressId());
	}

	@Test
	void removingASharedAddressAsksWhetherForEveryone() {
		select(0);
		answer("For everyone");
		click(view, "Remove");
		select(0);
		answer("Yes");
		click(view, "Remove");
		assertTrue(messages.get(0).contains("Jaan Tamm"));
		assertTrue(view.getAddressList().isEmpty());
		// Only the address removed for everyone is listed for deletion; the own address, removed
		// with Yes, is not listed there.
		assertEquals(List.of(shared), view.getDeletedAddressIds());
	}

	@Test
	void addressOfARelativeIsAdded() throws Exception {
		int mother = person("Ema", "Tamm", congId), home = AddressDialogsTest.address("Home" + n, "5");
		link(mother, home);
		// Type 1 with the mother as person1 makes her a parent, and From relative offers her
		// address.
		insert("insert into relationship (person1_id, person2_id, type_id) values (?, ?, 1)", mother, person);
		answer("OK");
		click(view, "From relative");
		assertEquals(home, entry(2).getAddressId());
	}

	@Test
	void validityOfASharedAddressForAllUsers() {
		select(0);
		onShell("Shared address", s -> {
			click(s, "For everyone");
			click(s, "OK");
		});
		onShell("Validity period", s -> {
			// The invalid month is rejected with a message, and the dialog stays open for a second
			// try.
			all(s, Text.class).get(0).setText("2020-13-01");
			answer("OK");
			click(s, "OK");
			all(s, Text.class).get(0).setText("2020-01-01");
			click(s, "OK");
		});
		click(view, "Validity");
		assertEquals(List.of("Please enter the dates as yyyy-mm-dd, the start not after the end"), messages);
		assertEquals(Date.valueOf("2020-01-01"), entry(0).getValidFrom());
		assertNull(entry(0).getValidTo());
		assertTrue(entry(0).isValidityForAll());
	}

	@Test
	void viewShowsTheAddressWithItsValidity() {
		entry(1).setValidFrom(Date.valueOf("2021-05-01"));
		select(1);
		answer("OK");
		click(view, "View");
		assertTrue(messages.get(0).startsWith("Own" + n + " 2, 10115 Town"));
		assertTrue(messages.get(0).endsWith("Valid from 2021-05-01 to"));
	}

	@Test
	void storedListIsReadBackWithItsChanges() throws Exception {
		// Adds a third address shared with another person, and links that person to the shared
		// address too, before reloading.
		int both = AddressDialogsTest.address("Both" + n, "3"), jaan = person("Jaan", "Kask", congId);
		link(person, both);
		link(jaan, both);
		link(jaan, shared);
		view.load(null);
		view.refresh();
		List<DomPersonAddress> list = view.getAddressList();
		// shared is taken off the list and passed as deleted below, which removes the address row
		// itself although Jaan Kask still uses it.
		list.remove(0);
		list.get(0).getAddress().setStreet("Renamed" + n);
		list.get(0).setAddressChanged(true);
		list.get(1).setValidFrom(Date.valueOf("2020-01-01"));
		list.get(1).setValidityForAll(true);
		// A copy of the renamed address with id 0 is saved as a new address row with its own id.
		DomAddress fresh = new DomAddress(list.get(0).getAddress());
		fresh.setId(0);
		list.add(new DomPersonAddress(person, fresh));
		list.get(2).setId(-1);
		assertTrue(new AddressEditService().savePersonAddresses(person, list, List.of(shared)).isSuccess());

		List<DomPersonAddress> read = new PersonReadService().getPersonAddresses(person).getValue();
		// own and both come back first and the new copy last, while the rename of own is written
		// into its stored row.
		assertEquals(List.of(own, both), List.of(read.get(0).getAddressId(), read.get(1).getAddressId()));
		assertEquals(3, read.size());
		assertEquals("Renamed" + n, read.get(2).getAddress().getStreet());
		assertNotEquals(own, read.get(2).getAddressId());
		assertEquals("Renamed" + n, value("select street from address where id = ?", own));
		// The validity marked for all users is written to the other person's link as well.
		assertEquals(Date.valueOf("2020-01-01"), value("select valid_from from person_address where person_id = ? and address_id = ?", jaan, both));
		assertNull(value("select id from address where id = ?", shared));
	}
}
