/*
 * Checks person lookup. The selection sequence returns the id of the person its search condition
 * matches. PersonReadService.searchPersons matches case-insensitive name prefixes, a birth date or
 * a code, and leaves out deleted persons. It also leaves out persons of other congregations unless
 * the last flag is true.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;
import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.lib.service.PersonReadService;

import java.sql.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SeqSelectPersonTest extends TestBase {
	@BeforeAll
	static void setUp() {
		login();
	}

	@Test
	void returnsTheChosenPerson() throws Exception {
		int id = person("Kadri", "Kuusk", congId);
		// The sequence gets a real shell on the test display as its parent.
		SeqSelectPerson seq = new SeqSelectPerson(new Shell(display));
		// Lower- and upper-case prefixes (kadri, KUU) still match Kadri Kuusk, so OK confirms the
		// single match.
		seq.setSearchCond("kadri", "KUU", null, null, false);
		press("OK");
		assertEquals(SeqResult.SeqCompleted, Sequence.execSequence(seq));
		assertEquals(id, seq.getPersonId());
	}

	@Test
	void searchConditions() throws Exception {
		// Only this row has a birth date and a code, so those two searches can find nothing else.
		insert("insert into person (congregation_id, first_name, last_name, birth_date, code) values (?, 'Mari', 'Tamm', '1950-03-04', '45003040000')", congId);
		person("Maria", "Tamme", congId);
		person("Mari", "Tammik", otherCongId);
		// The deleted person would match the name search and must still be left out.
		insert("update person set deleted = true where id = ?", person("Mart", "Tamm", congId));

		// mar and TAMM as prefixes match Mari Tamm and Maria Tamme; Tammik belongs to the other
		// congregation, and a blank code of one space does not narrow the search.
		assertEquals(List.of("Mari Tamm", "Maria Tamme"), names("mar", "TAMM", null, " ", false));
		assertEquals(List.of("Mari Tamm"), names(null, null, Date.valueOf("1950-03-04"), null, false));
		// Empty name strings count as no condition, so the code alone decides.
		assertEquals(List.of("Mari Tamm"), names("", "", null, "45003040000", false));
		// With all set to true the person of the other congregation is included too.
		assertEquals(List.of("Mari Tamm", "Maria Tamme", "Mari Tammik"), names("mar", "tamm", null, null, true));
	}

	/**
	 * Each result's toString is expected to read as first name and last name.
	 */
	private static List<String> names(String first, String last, Date birth, String code, boolean all) {
		return new PersonReadService().searchPersons(first, last, birth, code, all).getValue().stream()
				.map(Object::toString).collect(Collectors.toList());
	}
}
