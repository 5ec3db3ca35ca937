/*
 * Runs the baptism and confirmation edit sequences and the baptism dialog against the test
 * database, then checks the stored rows, the history, the report files and the modification
 * events. Each modal dialog is answered in advance with answer or press, before the sequence or
 * dialog blocks. The static listener collects every modified business object. setUp restores the
 * level 3 right, logs in again and empties that list, because one test lowers the right.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.dlg.DlgBaptismEdit;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave.SaveAction;
import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.events.IBusinessObjectListener;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.service.BaptismEditService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class BaptismConfirmationEditTest extends RecordTestBase {
	/**
	 * Static so that the listener, registered once in the static block, appends for the whole
	 * class; setUp empties it before each test.
	 */
	private static final List<BusinessObject> modified = new ArrayList<BusinessObject>();

	static {
		BusinessObjectEventFactory.addListener(new IBusinessObjectListener() {
			public void businessObjectCreated(BusinessObject object, Object... data) {
			}

			public void businessObjectModified(BusinessObject object) {
				modified.add(object);
			}

			public void businessObjectDeleted(BusinessObject object) {
			}
		});
	}

	@BeforeEach
	void setUp() throws Exception {
		// Restores level 3 on every right, because
		// canSaveRefusesWithoutRightAndAsksWhenChangedMeanwhile sets it to 0 and may run before
		// the others.
		insert("update user_right set level = 3");
		login();
		modified.clear();
	}

	/**
	 * Stores a baptism of Mary Smith on 2024-05-01 with the given document number and
	 * congregation, and returns its id.
	 */
	private static int baptism(String docNr, int cong) throws Exception {
		return insert("insert into baptism (congregation_id, first_name, last_name, event_date, doc_nr) "
				+ "values (?, 'Mary', 'Smith', '2024-05-01', ?) returning id", cong, docNr);
	}

	@Test
	void editedBaptismIsSavedWithCommentAndHistory() throws Exception {
		int id = baptism("2024/001", congId);
		SeqModifyBaptism seq = new SeqModifyBaptism(null);
		seq.setObjectId(id);
		// The edit dialog is answered with a new first name and Save, then the change-comment
		// prompt with OK.
		answer("Save", "First name", "Mari");
		answer("OK", "Please describe the change:", "Spelling");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));

		assertEquals("Mari", value("select first_name from baptism where id = ?", id));
		assertEquals("Spelling", value("select comment from history where table_name = 'baptism' and record_id = ?", id));
		// The history row holds the row as it was before the update, so its first name is still
		// Mary.
		assertEquals("Mary", value("select data->>'first_name' from history where record_id = ?", id));
		// The save sends a modification event, and the first one collected carries the edited
		// record.
		assertEquals(id, modified.get(0).getId());
		assertTrue(Preferences.getStore().contains("baptism_edit.width"));
	}

	@Test
	void unchangedBaptismReportIsWritten() throws Exception {
		int id = baptism("2024/002", congId);
		SeqModifyBaptism seq = new SeqModifyBaptism(null);
		seq.setObjectId(id);
		// With nothing changed, Report and then OK finish the sequence without a save, so no
		// history row appears.
		press("Report");
		press("OK");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));

		// Reports go to koguja-reports under the user's home directory, named by kind and record
		// id.
		String report = Files.readString(Path.of(System.getProperty("user.home"), "koguja-reports", "baptism-" + id + ".txt"));
		assertTrue(report.startsWith("Baptism: Mary Smith, 2024-05-01, 2024/002\nDocument number: 2024/002\nDate: 2024-05-01\n"), report);
		assertTrue(report.contains("\nFirst name: Mary\n") && report.contains("\nGodfather: no\n"), report);
		assertEquals(0L, value("select count(*) from history where record_id = ?", id));
	}

	@Test
	void changedConfirmationIsSavedBeforeItsReport() throws Exception {
		// A confirmation with no birth date, so setting one makes the record changed before the
		// report is asked for.
		int id = insert("insert into confirmation (congregation_id, first_name, event_date) values (?, 'Jaan', '2023-06-04') returning id", congId);
		SeqModifyConfirmation seq = new SeqModifyConfirmation(null);
		seq.setObjectId(id);
		// Asking for the report on a changed record brings a question, answered Yes, then the
		// change comment, then a final OK.
		answer("Report", "Birth date", "2008-02-03");
		press("Yes");
		answer("OK", "Please describe the change:", "Birth date from the book");
		press("OK");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));

		// The ::text cast gives the ISO form, so the comparison is between texts.
		assertEquals("2008-02-03", value("select birth_date::text from confirmation where id = ?", id));
		String report = Files.readString(Path.of(System.getProperty("user.home"), "koguja-reports", "confirmation-" + id + ".txt"));
		assertTrue(report.contains("\nBirth date: 2008-02-03\n"), report);
	}

	@Test
	void newBaptismGetsTheNextDocumentNumberOfTheCongregation() throws Exception {
		baptism("2024/009", congId);
		// This number belongs to the other congregation and must not count, so the next number
		// follows 2024/009 and gives 2024/010.
		baptism("X-50", otherCongId);
		// The cast picks the Shell-taking constructor for the null argument.
		DlgBaptismEdit dlg = new DlgBaptismEdit((org.eclipse.swt.widgets.Shell) null);
		answer("Save", "Date", "2024-07-01", "Last name", "Tamm");
		assertEquals(Window.OK, dlg.open());

		DomBaptism b = dlg.getView().getBaptism();
		assertEquals("2024/010", value("select doc_nr from baptism where id = ? and last_name = 'Tamm'", b.getId()));
		// A new record goes to the logged-in congregation.
		assertEquals(congId, value("select congregation_id from baptism where id = ?", b.getId()));
	}

	@Test
	void canSaveRefusesWithoutRightAndAsksWhenChangedMeanwhile() throws Exception {
		int id = baptism("2024/003", congId);
		DomBaptism b = new BaptismEditService().load(id).getValue();
		SeqCanSaveBaptism seq = new SeqCanSaveBaptism(null);
		seq.setObject(b);
		Sequence.execSequence(seq);
		// The stored modified time still matches the loaded record and the right is level 3, so
		// the sequence saves without asking.
		assertEquals(SaveAction.Save, seq.getSaveAction());

		// Bumps the stored modified time past the loaded one, so the next runs ask how to handle
		// the conflict.
		insert("update baptism set modified = now() where id = ?", id);
		// Each press answers one run: Keep stored gives Skip, and Overwrite gives Save.
		press("Keep stored");
		Sequence.execSequence(seq);
		assertEquals(SaveAction.Skip, seq.getSaveAction());
		press("Overwrite");
		Sequence.execSequence(seq);
		assertEquals(SaveAction.Save, seq.getSaveAction());

		// At level 0 the user may not save; OK closes the refusal and the run is cancelled.
		insert("update user_right set level = 0");
		press("OK");
		assertEquals(SeqResult.SeqCancelled, Sequence.execSequence(seq));
		assertEquals(SaveAction.Cancel, seq.getSaveAction());
	}
}
