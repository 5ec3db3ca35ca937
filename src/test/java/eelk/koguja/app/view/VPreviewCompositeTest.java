/*
 * The preview tabs as the main view holds them: opening person and record previews, the
 * double-clicks in a person preview, and the close, edit, history and refresh buttons.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.gui.ArrowButton;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.PersonEditService;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VPreviewCompositeTest extends UiTestBase {
	// never disposed: the composite stays a business object listener for the rest of the run
	private static Shell shell;
	private static VPreviewComposite cmp;
	/**
	 * The first TabFolder in the composite. Each item's control is a ScrolledComposite wrapping a
	 * preview, which selected() relies on.
	 */
	private static TabFolder tabs;

	@BeforeAll
	static void open() {
		login();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		cmp = new VPreviewComposite(shell);
		shell.setSize(700, 600);
		shell.open();
		tabs = all(cmp, TabFolder.class).get(0);
	}

	@BeforeEach
	void setUp() {
		// The shell, composite and tabs are shared by all tests, so each test starts with no tabs
		// and no kept messages.
		cmp.closeAllTabs();
		messages.clear();
	}

	@AfterAll
	static void hide() {
		cmp.closeAllTabs();
		shell.setVisible(false);
	}

	private static List<String> titles() {
		return Arrays.stream(tabs.getItems()).map(t -> t.getText()).toList();
	}

	private static VPreview selected() {
		return (VPreview) ((ScrolledComposite) tabs.getSelection()[0].getControl()).getContent();
	}

	private static void doubleClick(Control c) {
		// Sends the double-click event straight to the widget, because no real mouse acts on it.
		c.notifyListeners(SWT.MouseDoubleClick, new Event());
	}

	@Test
	void personPreviewIsReusedAndOpensTheFatherAndARecord() throws Exception {
		int kai = person("Kai", "Kask", congId);
		insert("insert into relationship (person1_id, person2_id, type_id) values (?, ?, 1)", person("Jaan", "Kask", congId), kai);
		insert("insert into baptism (congregation_id, person_id, first_name, event_date) values (?, ?, 'Kai', '1990-02-01')", congId, kai);
		cmp.addPerson(kai);
		// Adding the same person again reuses the open tab instead of opening a second one.
		cmp.addPerson(kai);
		assertEquals(List.of("Kai Kask"), titles());
		VPersonPreview vw = (VPersonPreview) selected();
		assertEquals("Jaan Kask", vw.getTxtFather().getText());
		// This opens the father in a new tab, which takes the selection, so the person's tab is
		// selected again before its events table is used.
		doubleClick(vw.getTxtFather());
		tabs.setSelection(0);
		vw.getTblEvents().setSelection(0);
		doubleClick(vw.getTblEvents());
		assertEquals(List.of("Kai Kask", "Jaan Kask", "Baptism: Kai"), titles());
		// The record opened last is the selected tab.
		assertEquals(2, tabs.getSelectionIndex());
	}

	@Test
	void recordPreviewsOpenAfterTheReadCheck() throws Exception {
		int p = person("Peeter", "Pärn", congId);
		cmp.addBaptism(insert("insert into baptism (congregation_id, first_name) values (?, 'Kai') returning id", congId));
		cmp.addConfirmation(insert("insert into confirmation (congregation_id, first_name) values (?, 'Ann') returning id", congId));
		cmp.addWedding(insert("insert into wedding (congregation_id, groom_first_name, bride_first_name) values (?, 'Jaan', 'Mari') returning id", congId));
		cmp.addFuneral(insert("insert into funeral (congregation_id, first_name) values (?, 'Eva') returning id", congId));
		cmp.addDonation(insert("insert into donation (congregation_id, person_id, amount) values (?, ?, 5) returning id", congId, p));
		// Registered before the add whose record belongs to the other congregation; the read check
		// refuses that record with this dialog, and no tab opens for it.
		answer("OK");
		cmp.addBaptism(insert("insert into baptism (congregation_id, first_name) values (?, 'Ott') returning id", otherCongId));
		// In SWT item texts && writes a literal ampersand, and the wedding title joins groom and
		// bride with it.
		assertEquals(List.of("Baptism: Kai", "Confirmation: Ann", "Wedding: Jaan && Mari", "Funeral: Eva", "Donation: Peeter Pärn"), titles());
		assertEquals(List.of("You have no read access on this baptism"), messages);
	}

	@Test
	void emptyMotherFieldCreatesTheMotherWithHerRelationship() throws Exception {
		int kai = person("Kai", "Kask", congId);
		cmp.addPerson(kai);
		VPersonPreview vw = (VPersonPreview) selected();
		// Registered before the double-click, because the empty mother field opens a person card
		// for a new person.
		onShell("Person", s -> {
			all(s, Text.class).get(0).setText("Mari");
			click(s, "Save");
		});
		doubleClick(vw.getTxtMother());
		assertEquals("Mari Kask", vw.getTxtMother().getText());
		// The card only had the first name typed in; the new mother got the child's last name, sex
		// 1 and a type 1 link to the child as person1.
		assertEquals(1L, value("select count(*) from relationship r join person m on m.id = r.person1_id where r.person2_id = ? and r.type_id = 1"
				+ " and m.first_name = 'Mari' and m.last_name = 'Kask' and m.sex = 1", kai));
	}

	@Test
	void editButtonOpensTheCardAndTheTabReloads() throws Exception {
		cmp.addPerson(person("Mari", "Tamm", congId));
		onShell("Person", s -> {
			all(s, Text.class).get(0).setText("Maria");
			// The comment dialog is accepted with an empty comment.
			onShell("Comment", c -> click(c, "OK"));
			click(s, "Save");
		});
		click(cmp, "Edit");
		// After the save, the open tab reloads and shows the new name.
		assertEquals(List.of("Maria Tamm"), titles());
	}

	@Test
	void historyPopupShowsTheChosenVersion() throws Exception {
		int ann = person("Ann", "Tamm", congId);
		rename(ann, "Anna", "first change");
		rename(ann, "Anne", "second change");
		cmp.addPerson(ann);
		ArrowButton history = all(cmp, ArrowButton.class).get(0);
		MenuItem[] items = history.getMenu().getItems();
		// Two saves give two older versions next to the current one, with the newest first.
		assertEquals(3, items.length);
		assertTrue(items[0].getText().startsWith("Current version"));
		assertTrue(items[1].getText().endsWith("(test) second change"), items[1].getText());
		Text firstName = all(selected(), Text.class).get(0);
		// Each version holds the data from before its change, so the oldest one shows Ann;
		// clicking the History button itself goes back to the current Anne.
		items[2].notifyListeners(SWT.Selection, new Event());
		assertEquals("Ann", firstName.getText());
		click(history, "History");
		assertEquals("Anne", firstName.getText());
	}

	@Test
	void refreshReloadsAndCloseClosesTheTab() throws Exception {
		int kai = person("Kai", "Kask", congId);
		cmp.addPerson(person("Eva", "Mets", congId));
		cmp.addPerson(kai);
		// The name is changed directly in the database, and the tab picks up Kaido through
		// Refresh.
		insert("update person set first_name = 'Kaido' where id = ?", kai);
		click(cmp, "Refresh");
		assertEquals(List.of("Eva Mets", "Kaido Kask"), titles());
		click(cmp, "Close");
		click(cmp, "Close");
		assertEquals(0, tabs.getItemCount());
		// Once the last tab is closed, the Close button is gone too.
		assertNull(find(cmp, "Close"));
	}

	@Test
	void aBackgroundReloadOrADeletionLeavesTheButtonsToTheSelectedTab() throws Exception {
		int ann = person("Ann", "Tamm", congId);
		rename(ann, "Anna", "change");
		cmp.addPerson(ann);
		int kai = person("Kai", "Kask", congId);
		cmp.addPerson(kai);
		// Ann has one stored version, so her menu has two items and Kai's has one. A reload of
		// Ann, who is not selected, leaves Kai's menu on the button.
		cmp.businessObjectModified(dom(ann));
		assertEquals(1, all(cmp, ArrowButton.class).get(0).getMenu().getItemCount());
		// Deleting Kai closes his tab, and the buttons follow Ann, who is now selected. Once Ann
		// is deleted too, no tab is left and Edit and History disappear.
		cmp.businessObjectDeleted(dom(kai));
		assertEquals(2, all(cmp, ArrowButton.class).get(0).getMenu().getItemCount());
		cmp.businessObjectDeleted(dom(ann));
		assertNull(find(cmp, "Edit"));
		assertNull(find(cmp, "History"));
	}

	private static DomPerson dom(int id) {
		// Only the id is set, which is enough for the listener calls above to act on the right
		// tab.
		DomPerson p = new DomPerson();
		p.setId(id);
		return p;
	}

	private static void rename(int id, String first, String comment) {
		DomPerson p = new DomPerson();
		p.setId(id);
		p.setFirstName(first);
		p.setLastName("Tamm");
		p.setSex(0);
		p.setModifiedComment(comment);
		// Each save with a comment adds one history version, as the menu counts above show.
		assertTrue(new PersonEditService().savePerson(p, List.of(), List.of()).isSuccess());
	}
}
