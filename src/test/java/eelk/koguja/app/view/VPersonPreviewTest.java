/*
 * The person preview: the family and records it shows.
 */
package eelk.koguja.app.view;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class VPersonPreviewTest extends TestBase {
	@BeforeAll
	static void setUp() {
		login();
	}

	@Test
	void showsTheFamilyAndRecords() throws Exception {
		int kai = person("Kai", "Kask", congId);
		int father = person("Jaan", "Kask", congId);
		int mother = person("Mari", "Kask", congId);
		// Only the mother gets sex 1; otherwise both parents are linked alike, as person1 of a
		// type 1 link.
		insert("update person set sex = 1 where id = ?", mother);
		int wife = person("Liis", "Kask", congId);
		relation(father, kai, 1, null);
		relation(mother, kai, 1, null);
		relation(person("Eve", "Ots", congId), kai, 2, "2001-01-01"); // ended: not the spouse
		// This open type 2 link, with Kai as person1, is the one that makes Liis the spouse.
		relation(kai, wife, 2, null);
		// Kai as person1 of a type 1 link makes Mart a child, and the type 3 link below puts
		// Peeter among the relatives.
		relation(kai, person("Mart", "Kask", congId), 1, null);
		relation(person("Peeter", "Kask", congId), kai, 3, null);
		insert("insert into wedding (congregation_id, groom_id, bride_id, event_date) values (?, ?, ?, '2010-06-01')", congId, kai, wife);
		insert("insert into baptism (congregation_id, person_id, event_date) values (?, ?, '1990-02-01')", congId, kai);

		VPersonPreview vw = open(kai);
		assertEquals("Kai Kask", vw.getTitle());
		assertEquals(father, vw.getFather().getId());
		assertEquals(mother, vw.getMother().getId());
		assertEquals(wife, vw.getSpouse().getId());
		assertEquals("Liis Kask", vw.getTxtSpouse().getText());
		assertEquals("Mart", vw.getTblChildren().getItem(0).getText(1));
		assertEquals("Peeter", vw.getTblRelatives().getItem(0).getText(1));
		// Only the baptism and the wedding are listed, with the baptism first.
		assertEquals(2, vw.getTblEvents().getItemCount());
		assertEquals("Baptism", vw.getTblEvents().getItem(0).getText(0));
		assertEquals("Wedding", vw.getTblEvents().getItem(1).getText(0));
	}

	/**
	 * Every preview needs its object id, then load, then refresh, in this order, before its fields
	 * are read.
	 */
	private static VPersonPreview open(int id) throws Exception {
		VPersonPreview vw = new VPersonPreview(new Shell(display));
		vw.setObjectID(id);
		vw.load(null);
		vw.refresh();
		return vw;
	}

	private static void relation(int person1, int person2, int type, String validTo) throws Exception {
		// A null validTo goes through the ::date cast as null, which leaves the relationship open.
		insert("insert into relationship (person1_id, person2_id, type_id, valid_to) values (?, ?, ?, ?::date)", person1, person2, type, validTo);
	}
}
