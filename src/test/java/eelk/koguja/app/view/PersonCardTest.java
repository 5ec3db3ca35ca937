/*
 * The person card: editing, a new person, the relationships and records tabs, the report, and the
 * rules they rest on.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.seq.SeqModifyPerson;
import eelk.koguja.app.seq.SeqNewPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.service.PersonEditService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PersonCardTest extends UiTestBase {
	/**
	 * Lambdas running inside dialogs cannot assign to locals, so each test stores the one value it
	 * reads from an open dialog here and asserts it after the sequence returns.
	 */
	private final Object[] seen = new Object[1];

	@BeforeEach
	void setUp() throws Exception {
		// The editing tests rely on level 3 to get Save, New and editable fields;
		// cardIsReadOnlyWithoutWriteRight lowers it to 0 after login, and the card then turns
		// read-only.
		insert("update user_right set level = 3");
		login();
		// messages is static and shared by every test, so it is emptied here to keep
		// messages.get(0) pointing at the first dialog this test answers.
		messages.clear();
	}

	/**
	 * Opens the card for an existing person and blocks until the card closes, while the onShell
	 * work registered beforehand drives it. The result is SeqCompleted after Save and SeqCancelled
	 * after Cancel or closing, as the tests below check.
	 */
	private static SeqResult edit(int id) {
		SeqModifyPerson seq = new SeqModifyPerson(null);
		seq.setObjectId(id);
		return Sequence.execSequence(seq);
	}

	/** The card's tab: 0 person, 1 addresses, 2 relationships, 3 records. */
	private static Control tab(Shell card, int i) {
		return all(card, TabFolder.class).get(0).getItem(i).getControl();
	}

	private static void type(Shell s, String text) {
		// On the person card the first Text is the first name; on the comment dialog it is the
		// comment itself.
		all(s, Text.class).get(0).setText(text);
	}

	@Test
	void changedPersonIsSavedWithCommentAndHistory() throws Exception {
		int id = person("Mari", "Tamm", congId);
		// A handler is registered before the action that shows its dialog: the Comment work is set
		// up before Save, because clicking Save brings the comment dialog up.
		onShell("Person", s -> {
			type(s, "Maria");
			onShell("Comment", c -> {
				type(c, "Spelling");
				click(c, "OK");
			});
			click(s, "Save");
		});
		assertEquals(SeqResult.SeqCompleted, edit(id));
		assertEquals("Maria", value("select first_name from person where id = ?", id));
		assertEquals("Spelling", value("select comment from history where table_name = 'person' and record_id = ?", id));
		// The history row keeps the value from before the change, so its JSON data still holds
		// Mari while the person row holds Maria.
		assertEquals("Mari", value("select data->>'first_name' from history where table_name = 'person' and record_id = ?", id));
	}

	@Test
	void newPersonIsSavedInTheCongregationWithItsAddress() throws Exception {
		// The preset person carries sex 1 and the last name, and the card adds only the first
		// name. The congregation is checked as congId, although the test never sets it on the
		// person.
		SeqNewPerson seq = new SeqNewPerson(null);
		seq.mPerson = new DomPerson();
		seq.mPerson.setSex(1);
		seq.mPerson.setLastName("Kask");
		onShell("Person", s -> {
			type(s, "Liis");
			onShell("Address", a -> {
				List<Text> t = all(a, Text.class);
				// In the address dialog the third and fourth Text fields hold the postcode and the
				// city.
				t.get(2).setText("20001");
				t.get(3).setText("Newtown");
				click(a, "OK");
			});
			click(tab(s, 1), "New");
			click(s, "Save");
		});
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));
		int id = seq.mPerson.getId();
		assertEquals(congId, value("select congregation_id from person where id = ? and first_name = 'Liis' and last_name = 'Kask' and sex = 1", id));
		assertEquals("Newtown", value("select a.city from person_address pa join address a on a.id = pa.address_id where pa.person_id = ?", id));
	}

	@Test
	void failedAddressSaveLeavesThePersonUnsaved() throws Exception {
		DomPerson p = new DomPerson();
		p.setFirstName("Tõnu");
		DomAddress missing = new DomAddress();
		missing.setId(999999);
		// Id -1 marks a link not yet stored, and the address id is one the test never inserted, so
		// saving the changed address fails.
		DomPersonAddress pa = new DomPersonAddress(-1, missing);
		pa.setAddressChanged(true);
		assertTrue(new PersonEditService().savePerson(p, List.of(pa), List.of()).isFailure());
		// The person insert is undone along with the failing address: its id stays 0 and no row is
		// left.
		assertEquals(0, p.getId());
		assertEquals(0L, value("select count(*) from person where first_name = 'Tõnu'"));
	}

	@Test
	void relationshipsTabEditsThePersonsRelationship() throws Exception {
		int kai = person("Kai", "Kask", congId);
		int rel = insert("insert into relationship (person1_id, person2_id, type_id) values (?, ?, 1) returning id",
				person("Malle", "Kask", congId), kai);
		onShell("Person", s -> {
			Table t = all(tab(s, 2), Table.class).get(0);
			// Type 1 shows as Parent with person1 first; the row is read before the edit changes
			// the relationship.
			seen[0] = t.getItem(0).getText(0);
			// Edit works on the selected row, so a row must be selected before the click.
			t.setSelection(0);
			onShell("Relationship", r -> click(r, "End relationship"));
			click(tab(s, 2), "Edit");
			click(s, "Cancel");
		});
		assertEquals(SeqResult.SeqCancelled, edit(kai));
		assertEquals("Parent: Malle Kask - Kai Kask", seen[0]);
		// End relationship writes today's date straight away, so it is stored although the card
		// itself is cancelled.
		assertEquals(Date.valueOf(LocalDate.now()), value("select valid_to from relationship where id = ?", rel));
	}

	@Test
	void recordsTabCreatesABaptismOfThePerson() throws Exception {
		int id = person("Jaan", "Saar", congId);
		onShell("Person", s -> {
			// The date typed into the first Text of the records tab becomes the new baptism's
			// event date.
			all(tab(s, 3), Text.class).get(0).setText("2024-05-01");
			onShell("Record", d -> {
				click(d, "Create a new record");
				click(d, "OK");
			});
			onShell("Baptism", b -> click(b, "Save"));
			click(tab(s, 3), "Baptism");
			// This is read while the card is still open; the baptism row is stored even though the
			// card is cancelled afterwards.
			seen[0] = all(tab(s, 3), Table.class).get(0).getItemCount();
			click(s, "Cancel");
		});
		assertEquals(SeqResult.SeqCancelled, edit(id));
		assertEquals(1, seen[0]);
		assertEquals(id, value("select person_id from baptism where event_date = '2024-05-01'"));
	}

	@Test
	void reportListsAddressesRelationshipsAndRecords() throws Exception {
		int id = person("Eva", "Mets", congId);
		insert("insert into person_address (person_id, address_id) values (?, ?)", id,
				insert("insert into address (street, postcode, city) values ('Pikk 1', '10001', 'Tallinn') returning id"));
		insert("insert into relationship (person1_id, person2_id, type_id) values (?, ?, 2)", person("Peeter", "Mets", congId), id);
		insert("insert into baptism (congregation_id, person_id, event_date, doc_nr) values (?, ?, '1990-02-01', 'B-1')", congId, id);
		onShell("Person", s -> {
			// Report ends with a message dialog, so its answer is registered before the click.
			answer("OK");
			click(s, "Report");
		});
		assertEquals(SeqResult.SeqCompleted, edit(id));
		String report = Files.readString(Path.of(System.getProperty("user.home"), "koguja-reports", "person-" + id + ".txt"));
		// Type 2 shows as Spouse, and the record line lists kind, date and document number and
		// ends with an empty field.
		assertTrue(report.startsWith("Person: Eva Mets\nFirst name: Eva\nLast name: Mets\n"), report);
		assertTrue(report.contains("\nAddress: Pikk 1, 10001 Tallinn\nRelationship: Spouse: Peeter Mets - Eva Mets\n"
				+ "Record: Baptism, 1990-02-01, B-1, \n"), report);
	}

	@Test
	void cardIsReadOnlyWithoutWriteRight() throws Exception {
		int id = person("Ott", "Org", congId);
		insert("update user_right set level = 0");
		onShell("Person", s -> {
			// find returns null when a button is absent, so all three checks hold only on a
			// read-only card.
			seen[0] = find(s, "Save") == null && find(tab(s, 2), "New") == null && !all(s, Text.class).get(0).getEditable();
			click(s, "Cancel");
		});
		assertEquals(SeqResult.SeqCancelled, edit(id));
		assertEquals(true, seen[0]);
	}

	@Test
	void declinedDuplicateWarningKeepsTheCardOpen() throws Exception {
		// The same name, birth date and code are stored in two congregations, so saving the second
		// person warns about the first.
		String sql = "insert into person (congregation_id, first_name, last_name, birth_date, code) values (?, 'Ants', 'Puu', '1970-01-02', '37001020000') returning id";
		insert(sql, otherCongId);
		int id = insert(sql, congId);
		onShell("Person", s -> {
			answer("No");
			click(s, "Save");
			seen[0] = s.isDisposed();
			click(s, "Cancel");
		});
		assertEquals(SeqResult.SeqCancelled, edit(id));
		// Answering No leaves the card open, and the absence of any history row shows that nothing
		// was saved.
		assertEquals(false, seen[0]);
		assertTrue(messages.get(0).contains("other congregations:\nOther congregation: Ants Puu, 1970-01-02, 37001020000"), messages.get(0));
		assertEquals(0L, value("select count(*) from history where table_name = 'person' and record_id = ?", id));
	}

	@Test
	void cancelAndClosingAskBeforeDiscarding() throws Exception {
		int id = person("Rein", "Raud", congId);
		onShell("Person", s -> {
			type(s, "Reino");
			// Cancel and closing the window each ask once: No keeps the card open, Yes discards
			// the change, and the stored name stays Rein.
			answer("No");
			click(s, "Cancel");
			seen[0] = s.isDisposed();
			answer("Yes");
			s.close();
		});
		assertEquals(SeqResult.SeqCancelled, edit(id));
		assertEquals(false, seen[0]);
		assertEquals(List.of("Discard the unsaved changes?", "Discard the unsaved changes?"), messages);
		assertEquals("Rein", value("select first_name from person where id = ?", id));
	}
}
