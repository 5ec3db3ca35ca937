/*
 * Checks that AddressUsersText.lines lists the address's persons first, adding the birth year in
 * parentheses when it is known. A count line for persons of other congregations and one for
 * deleted persons follow. When there are no users at all, lines gives the single line No users.
 */
package eelk.koguja.app.util.util;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomPerson;

import java.sql.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class AddressUsersTextTest {
	@Test
	void linesListPersonsThenOthersThenDeleted() {
		DomPerson born = new DomPerson();
		born.setFirstName("Mari");
		born.setLastName("Tamm");
		born.setBirthDate(Date.valueOf("1950-03-04"));
		DomPerson unknown = new DomPerson();
		unknown.setFirstName("Jaan");
		unknown.setLastName("Kask");
		assertEquals(List.of("Mari Tamm (1950)", "Jaan Kask", "2 person(s) of other congregations", "1 deleted person(s)"),
				AddressUsersText.lines(new DomAddressUsers(List.of(born, unknown), 2, 1)));
		assertEquals(List.of("No users"), AddressUsersText.lines(new DomAddressUsers(List.of(), 0, 0)));
	}
}
