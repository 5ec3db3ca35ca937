/*
 * Runs the funeral, donation and wedding edit sequences end to end against the database. Each test
 * inserts a record, registers answers for the dialogs the edit will show (field values,
 * confirmation buttons, the change comment), and then runs the sequence. It then checks the stored
 * row, the history row that keeps the earlier value, and the text report written under the user's
 * home directory. The answers are registered before Sequence.execSequence or DlgFuneralEdit.open,
 * since the dialogs appear while that call runs. The last test shows that a failed save stores
 * nothing and writes no report.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.dlg.DlgFuneralEdit;
import eelk.koguja.app.seq.Sequence.SeqResult;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FuneralDonationWeddingEditTest extends RecordTestBase {
	/**
	 * Label of the field where the reason for a change is typed; the donation test confirms that
	 * the text entered there ends up in history.comment.
	 */
	private static final String COMMENT = "Please describe the change:";

	/**
	 * One login serves the whole class, and no test here changes the user's rights or session.
	 */
	@BeforeAll
	static void logIn() {
		login();
	}

	/**
	 * The report for record 12 of kind funeral is read from <home>/koguja-reports/funeral-12.txt;
	 * Files.readString throws when no report was written, which fails the test.
	 */
	private static String report(String kind, int id) throws Exception {
		return Files.readString(Path.of(System.getProperty("user.home"), "koguja-reports", kind + "-" + id + ".txt"));
	}

	@Test
	void editedFuneralIsSavedWithHistoryAndReported() throws Exception {
		// The insert uses returning id, so insert hands back the new key for setObjectId and for
		// the later queries.
		int id = insert("insert into funeral (congregation_id, first_name, last_name, death_place, event_date) "
				+ "values (?, 'Jüri', 'Kask', 'Tartu', '2024-02-10') returning id", congId);
		SeqModifyFuneral seq = new SeqModifyFuneral(null);
		seq.setObjectId(id);
		// Report is clicked only once a shell shows both the button and the Place of death field,
		// which is set to Tallinn first; Yes, then the comment dialog, then a final OK are
		// answered in turn.
		answer("Report", "Place of death", "Tallinn");
		press("Yes");
		answer("OK", COMMENT, "Place from the certificate");
		press("OK");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));

		// The row holds the new place, while history keeps the old one in its JSON data column
		// under the column name.
		assertEquals("Tallinn", value("select death_place from funeral where id = ?", id));
		assertEquals("Tartu", value("select data->>'death_place' from history where table_name = 'funeral' and record_id = ?", id));
		// Empty fields still appear in the report: the certificate number line is blank and the
		// burial permission reads no.
		assertTrue(report("funeral", id).contains("\nPlace of death: Tallinn\nDeath certificate number: \nBurial permission: no\n"));
	}

	@Test
	void editedDonationIsSavedAndOrdered() throws Exception {
		int person = person("Ann", "Org", congId);
		int id = insert("insert into donation (congregation_id, person_id, donation_date, amount, doc_nr) "
				+ "values (?, ?, '2024-03-01', 20, 'A-7') returning id", congId, person);
		SeqModifyDonation seq = new SeqModifyDonation(null);
		seq.setObjectId(id);
		// Only the amount is changed; the amount::text query below shows that 30.50 is stored with
		// both decimals.
		answer("Order", "Amount", "30.50");
		answer("OK", COMMENT, "Amount corrected");
		press("OK");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));

		assertEquals("30.50", value("select amount::text from donation where id = ?", id));
		// Editing the amount must leave the donor link untouched.
		assertEquals(person, value("select person_id from donation where id = ?", id));
		assertEquals("Amount corrected", value("select comment from history where table_name = 'donation' and record_id = ?", id));
		assertTrue(report("donation", id).contains("Document number: A-7\nDate: 2024-03-01\nAmount: 30.50\n"));
	}

	@Test
	void editedWeddingIsSavedWithHistory() throws Exception {
		int groom = person("Peeter", "Mets", congId);
		int id = insert("insert into wedding (congregation_id, groom_id, groom_first_name, bride_first_name, bride_last_name, "
				+ "event_date) values (?, ?, 'Peeter', 'Liis', 'Saar', '2024-08-17') returning id", congId, groom);
		SeqModifyWedding seq = new SeqModifyWedding(null);
		seq.setObjectId(id);
		// Both bride fields must be present before Save is clicked, and they are filled in one
		// pass.
		answer("Save", "Bride: last name", "Mets", "Bride: birth date", "1999-01-02");
		// No final OK follows the comment here, unlike the funeral and donation edits.
		answer("OK", COMMENT, "Name after the wedding");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));

		// Both changed columns are checked in one value; the date reads back in ISO form, so
		// 1999-01-02 gives Mets 1999-01-02.
		assertEquals("Mets 1999-01-02", value("select bride_last_name || ' ' || bride_birthdate from wedding where id = ?", id));
		assertEquals(groom, value("select groom_id from wedding where id = ?", id));
		// History keeps the bride's last name as it was before the edit.
		assertEquals("Saar", value("select data->>'bride_last_name' from history where record_id = ?", id));
	}

	@Test
	void failedFuneralSaveKeepsTheDialogOpenAndOrdersNoReport() throws Exception {
		// The dialog is opened directly with a null parent and no record id, so it edits a new
		// funeral.
		DlgFuneralEdit dlg = new DlgFuneralEdit((Shell) null);
		// With a 31-character document number the save fails; the error is acknowledged with OK,
		// and the dialog, still open, is then cancelled.
		answer("Report", "Document number", "x".repeat(31), "Last name", "Too long");
		press("Yes");
		pressThen("OK", "Cancel");
		assertEquals(Window.CANCEL, dlg.open());

		// count(*) reads back as a Long, hence 0L.
		assertEquals(0L, value("select count(*) from funeral where last_name = 'Too long'"));
		// An unsaved funeral has id 0, so a report ordered for it would be named funeral-0.txt.
		assertFalse(Files.exists(Path.of(System.getProperty("user.home"), "koguja-reports", "funeral-0.txt")));
	}
}
