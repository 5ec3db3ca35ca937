/*
 * Tests the sequences that take a person and an event date, look for a matching baptism,
 * confirmation, wedding or funeral, and either link the found record to the person or prepare a
 * new one. Each test stores a person, seeds event rows and registers the button choice for the
 * result dialog. It then runs the sequence through run, which sets the person and date before
 * executing it. The assertions check which record was picked, whether it is linked to the person,
 * and how a new, unsaved record is filled.
 */
package eelk.koguja.app.seq;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;

import java.sql.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PersonEventSearchTest extends RecordTestBase {
	/**
	 * The event date passed to every search, also used in most of the seeded event rows.
	 */
	private static final Date DAY = Date.valueOf("2024-05-01");

	/**
	 * Rights are raised to level 3 on every user_right row before each login, because one test
	 * lowers them to 0 and that change would otherwise carry over.
	 */
	@BeforeEach
	void setUp() throws Exception {
		insert("update user_right set level = 3");
		login();
	}

	/** A stored person of the test congregation. */
	private static DomPerson person(String first, String last, Integer sex, String birth, String death) throws Exception {
		// birth and death are ISO date strings or null; the ::date casts turn the text parameters
		// into dates, and a null stays null.
		DomPerson p = new DomPerson();
		p.setId(insert("insert into person (congregation_id, first_name, last_name, sex, birth_date, death_date) "
				+ "values (?, ?, ?, ?, ?::date, ?::date) returning id", congId, first, last, sex, birth, death));
		p.setFirstName(first);
		p.setLastName(last);
		p.setSex(sex);
		// Date.valueOf cannot take null, so a missing date is kept as null on the model too.
		p.setBirthDate(birth == null ? null : Date.valueOf(birth));
		p.setDeathDate(death == null ? null : Date.valueOf(death));
		return p;
	}

	/**
	 * Returning the sequence typed as S lets callers read getEvent with the concrete event class
	 * of that search.
	 */
	private static <S extends SeqPersonEventSearch<?>> S run(S seq, DomPerson p, SeqResult expected) {
		seq.setPerson(p);
		seq.setEventDate(DAY);
		assertEquals(expected, Sequence.execSequence(seq));
		return seq;
	}

	@Test
	void foundUnlinkedBaptismIsLinkedToThePerson() throws Exception {
		DomPerson p = person("Mari", "Tamm", 1, "2000-01-01", null);
		// Of the three baptisms, one differs in birth date and one belongs to the other
		// congregation; the test expects the third one, whose id is kept, to be picked.
		insert("insert into baptism (congregation_id, first_name, last_name, birth_date, event_date) "
				+ "values (?, 'Mari', 'Tamm', '2001-01-01', ?)", congId, DAY);
		insert("insert into baptism (congregation_id, first_name, last_name, event_date) values (?, 'Mari', 'Tamm', ?)", otherCongId, DAY);
		int id = insert("insert into baptism (congregation_id, first_name, last_name, event_date) "
				+ "values (?, 'Mari', 'Tamm', ?) returning id", congId, DAY);
		// The found record is chosen, then the closing OK is pressed.
		pressThen("Use the found record", "OK");
		SeqPersonBaptismSearch seq = run(new SeqPersonBaptismSearch(null), p, SeqResult.SeqCompleted);

		assertEquals(id, seq.getEvent().getId());
		assertEquals(p.getId(), seq.getEvent().getPersonId());
		assertFalse(seq.isNewEvent());
	}

	@Test
	void createNewGivesAnUnsavedConfirmationOfThePerson() throws Exception {
		DomPerson p = person("Jaan", "Kuusk", 0, null, null);
		// The person already has a linked confirmation, yet choosing Create a new record must
		// still give a new one.
		insert("insert into confirmation (congregation_id, person_id, event_date) values (?, ?, ?)", congId, p.getId(), DAY);
		pressThen("Create a new record", "OK");
		DomConfirmation c = run(new SeqPersonConfSearch(null), p, SeqResult.SeqCompleted).getEvent();

		// A new confirmation is not stored (id 0), has state 2 and the congregation name Unknown,
		// and takes the search date.
		assertEquals(0, c.getId());
		assertEquals(p.getId(), c.getPersonId());
		assertEquals(2, c.getState());
		assertEquals("Unknown", c.getCongregationName());
		assertEquals(DAY, c.getEventDate());
	}

	@Test
	void foundWeddingTakesAWomanAsBride() throws Exception {
		// With sex 1 the found wedding links the person as bride, and the groom link stays empty.
		DomPerson p = person("Liis", "Saar", 1, "1999-01-02", null);
		int id = insert("insert into wedding (congregation_id, groom_first_name, bride_first_name, bride_last_name, bride_birthdate, "
				+ "event_date) values (?, 'Liis', 'Liis', 'Saar', '1999-01-02', ?) returning id", congId, DAY);
		pressThen("Use the found record", "OK");
		SeqPersonWeddingSearch seq = run(new SeqPersonWeddingSearch(null), p, SeqResult.SeqCompleted);

		assertEquals(id, seq.getEvent().getId());
		assertEquals(p.getId(), seq.getEvent().getBrideId());
		assertNull(seq.getEvent().getGroomId());
	}

	@Test
	void aNewWeddingTakesAPersonWithoutSexAsBride() throws Exception {
		// A person with no sex set is also taken as bride.
		DomPerson p = person("Kim", "Saar", null, null, null);
		pressThen("Create a new record", "OK");
		DomWedding w = run(new SeqPersonWeddingSearch(null), p, SeqResult.SeqCompleted).getEvent();

		assertEquals(p.getId(), w.getBrideId());
		assertEquals("Kim", w.getBrideFirstName());
		assertNull(w.getGroomId());
	}

	@Test
	void withNothingFoundOnlyANewFuneralCanBeChosen() throws Exception {
		DomPerson p = person("Ants", "Kask", 0, null, "2024-04-20");
		// The person died on 2024-04-20, and the only funeral is dated 2024-05-02, one day after
		// the search date; the test expects it not to be offered.
		insert("insert into funeral (congregation_id, first_name, last_name, event_date) values (?, 'Ants', 'Kask', '2024-05-02')", congId);
		// The flag starts true, so if the dialog with Create a new record never appears, the
		// handler never runs and assertFalse fails.
		boolean[] useFound = { true };
		when(s -> find(s, "Create a new record") != null, s -> {
			useFound[0] = find(s, "Use the found record") != null;
			press("OK");
		});
		SeqPersonFuneralSearch seq = run(new SeqPersonFuneralSearch(null), p, SeqResult.SeqCompleted);

		assertFalse(useFound[0]);
		DomFuneral f = seq.getEvent();
		assertTrue(seq.isNewEvent());
		// A new funeral copies the person's death date and gets Unknown as the place of death.
		assertEquals(Date.valueOf("2024-04-20"), f.getDeathDate());
		assertEquals("Unknown", f.getDeathPlace());
	}

	@Test
	void withoutWriteRightTheSearchFails() throws Exception {
		// With level 0 the search ends as SeqFailed, after the message it shows is acknowledged
		// with OK.
		insert("update user_right set level = 0");
		press("OK");
		run(new SeqPersonBaptismSearch(null), person("Mari", "Tamm", 1, null, null), SeqResult.SeqFailed);
	}
}
