/*
 * Tests DlgRelationship against the test database after one login for the class: adding a
 * relationship by choosing a person through the person search, and ending a stored relationship.
 * Each test queues its UI steps with a timer before open(), because open() runs the dialog's event
 * loop and returns only once the dialog closes; the stored rows are then checked directly.
 */
package eelk.koguja.app.dlg;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;

import java.sql.Date;
import java.time.LocalDate;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DlgRelationshipTest extends TestBase {
	@BeforeAll
	static void setUp() {
		login();
	}

	@Test
	void newRelationshipWithAChosenPerson() throws Exception {
		int child = person("Kai", "Kask", congId);
		int mother = person("Malle", "Kask", congId);
		DlgRelationship dlg = new DlgRelationship(new Shell(display));
		dlg.create();
		dlg.getView().setPersonId(child);
		// The press is queued before Select... is clicked because that click blocks in the person
		// choice's own event loop until the choice is answered; the dialog's shell is excepted so
		// its own OK is not pressed.
		display.timerExec(300, () -> {
			all(dlg.getShell(), Text.class).get(1).setText("Malle");
			press("OK", dlg.getShell()); // answers the person choice
			click(dlg.getShell(), "Select...");
			click(all(dlg.getShell(), Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get());
			all(dlg.getShell(), Combo.class).get(0).select(0);
			click(dlg.getShell(), "OK");
		});
		assertEquals(Window.OK, dlg.open());
		assertEquals(mother, value("select person1_id from relationship where person2_id = ? and type_id = 1", child));
	}

	@Test
	void endingKeepsTheRestAsStored() throws Exception {
		int wife = person("Eva", "Mets", congId);
		int id = insert("insert into relationship (person1_id, person2_id, type_id, comment) values (?, ?, 2, 'Married') returning id",
				person("Peeter", "Mets", congId), wife);
		DlgRelationship dlg = new DlgRelationship(new Shell(display));
		dlg.create();
		dlg.getView().setObjectID(id);
		dlg.getView().setPersonId(wife);
		display.timerExec(300, () -> {
			// The edit to the fourth text field is left unsaved, and the assertions show that
			// ending writes today into valid_to while the comment stays as stored.
			all(dlg.getShell(), Text.class).get(3).setText("Not saved");
			click(dlg.getShell(), "End relationship");
		});
		assertEquals(Window.OK, dlg.open());
		assertEquals(Date.valueOf(LocalDate.now()), value("select valid_to from relationship where id = ?", id));
		assertEquals("Married", value("select comment from relationship where id = ?", id));
	}
}
