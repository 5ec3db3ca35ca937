/*
 * The record previews: the fields and titles they show.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VRecordPreviewTest extends TestBase {
	@BeforeAll
	static void setUp() {
		login();
	}

	@Test
	void showsTheRecordsFields() throws Exception {
		int id = insert("insert into baptism (congregation_id, first_name, last_name, birth_date, event_date, doc_nr, congregation_name,"
				+ " is_god_father) values (?, 'Kai', 'Kask', '1990-01-05', '1990-02-01', 'B-7', 'Tartu', true) returning id", congId);
		// The expected values follow the order in which the Text fields are laid out, and the true
		// flag shows as yes.
		assertShows(new VBaptismPreview(new Shell(display)), id, "Baptism: Kai Kask", "Kai", "Kask", "1990-01-05", "1990-02-01", "B-7", "Tartu", "yes");
		id = insert("insert into confirmation (congregation_id, first_name, last_name, event_date) values (?, 'Ann', 'Ots', '2005-05-01') returning id", congId);
		// Fields left null in the row show as empty strings.
		assertShows(new VConfirmationPreview(new Shell(display)), id, "Confirmation: Ann Ots", "Ann", "Ots", "", "2005-05-01", "", "");
		id = insert("insert into wedding (congregation_id, groom_first_name, groom_last_name, bride_first_name, bride_last_name, event_date)"
				+ " values (?, 'Jaan', 'Tamm', 'Mari', 'Kask', '2010-06-01') returning id", congId);
		// The wedding title joins groom and bride with &&, and its unset flags show as no.
		assertShows(new VWeddingPreview(new Shell(display)), id, "Wedding: Jaan Tamm && Mari Kask", "Jaan", "Tamm", "", "", "Mari", "Kask", "",
				"", "no", "no", "2010-06-01", "", "");
		id = insert("insert into funeral (congregation_id, first_name, last_name, death_date, death_place, event_date) values (?, 'Eva', 'Mets',"
				+ " '2020-03-01', 'Tartu', '2020-03-07') returning id", congId);
		assertShows(new VFuneralPreview(new Shell(display)), id, "Funeral: Eva Mets", "Eva", "Mets", "", "2020-03-01", "Tartu", "", "no", "no",
				"2020-03-07", "", "");
		id = insert("insert into donation (congregation_id, person_id, donation_date, amount, doc_nr) values (?, ?, '2024-01-10', 25.5, 'A-1')"
				+ " returning id", congId, person("Peeter", "Pärn", congId));
		// The donation shows the person's full name and the amount with two decimals, so 25.5
		// becomes 25.50.
		assertShows(new VDonationPreview(new Shell(display)), id, "Donation: Peeter Pärn", "Peeter Pärn", "2024-01-10", "25.50", "A-1");
	}

	private static void assertShows(VPreview vw, int id, String title, String... values) throws Exception {
		// Setting the object id, then load, then refresh fills the fields before the title and
		// texts are read.
		vw.setObjectID(id);
		vw.load(null);
		vw.refresh();
		assertEquals(title, vw.getTitle());
		// The whole list must match, so an extra or missing field fails just as a wrong value
		// does.
		assertEquals(Arrays.asList(values), texts(vw));
	}

	private static List<String> texts(VPreview vw) {
		// getChildren returns direct children only, so Text fields nested inside other composites
		// are not compared.
		return Arrays.stream(vw.getChildren()).filter(Text.class::isInstance).map(t -> ((Text) t).getText()).toList();
	}
}
