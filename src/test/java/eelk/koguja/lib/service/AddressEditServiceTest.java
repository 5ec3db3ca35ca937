/*
 * Checks AddressEditService against the database as a user without superuser rights. It covers
 * which stored addresses count as duplicates, which one a merge plan keeps, what a merge moves and
 * what a delete refuses, and who is shown as using an address. The last test logs in again as
 * superuser to show that an address that was read-only becomes modifiable and can be saved.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomDuplicateAddress;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AddressEditServiceTest extends TestBase {
	private final AddressEditService service = new AddressEditService();

	@BeforeEach
	void setUp() throws Exception {
		// Superuser is cleared before login so that the rights are those of a plain user.
		// usersAndReadOnlyFollowTheRightsOfTheUser sets it again and logs in anew.
		insert("update app_user set superuser = false");
		login();
	}

	private static int address(String street, String city) throws SQLException {
		return insert("insert into address (street, house, postcode, city, country) values (?, '1', '10115', ?, 'Eesti') returning id", street, city);
	}

	private static void link(int person, int address) throws SQLException {
		insert("insert into person_address (person_id, address_id) values (?, ?)", person, address);
	}

	private static List<Integer> ids(List<? extends BusinessObject> list) {
		return list.stream().map(BusinessObject::getId).toList();
	}

	private static DomDuplicateAddress dup(int id, int persons, boolean modifiable) {
		DomDuplicateAddress a = new DomDuplicateAddress();
		a.setId(id);
		a.setPersonsCount(persons);
		a.setModifiable(modifiable);
		return a;
	}

	private Map<Integer, DomDuplicateAddress> all() {
		return service.listAllAddresses().getValue().stream().collect(Collectors.toMap(BusinessObject::getId, a -> a));
	}

	@Test
	void duplicatesAreTheSamePlaceAfterTrimmingIgnoringCase() throws Exception {
		int a = address("Dup", "Tartu"), b = address(" DUP ", "tartu"), other = address("Dup 2", "Tartu");
		DomAddress typed = new DomAddress();
		typed.setStreet("dup");
		typed.setHouse("1 ");
		typed.setPostcode("10115");
		typed.setCity("TARTU");
		typed.setCountry("eesti");
		// After trimming and ignoring case, dup and DUP, 1 with and without a trailing space,
		// TARTU and tartu, and eesti and Eesti all match, while Dup 2 is a different street.
		assertEquals(List.of(a, b), ids(service.findDuplicateAddresses(typed).getValue()));
		Map<Integer, DomDuplicateAddress> all = all();
		assertNotEquals(0, all.get(a).getDupGroup());
		assertEquals(all.get(a).getDupGroup(), all.get(b).getDupGroup());
		// The members of a duplicate group share a non-zero dupGroup, and an address in no group
		// has 0.
		assertEquals(0, all.get(other).getDupGroup());
	}

	@Test
	void mergePlanKeepsTheReadOnlyOrTheMostUsedAddress() {
		DomDuplicateAddress few = dup(1, 1, true), many = dup(2, 3, true), alsoMany = dup(3, 3, true), readOnly = dup(4, 0, false);
		AddressMergePlan plan = AddressMergePlan.of(List.of(few, alsoMany, many)).get();
		// The tie at 3 users goes to id 2 over id 3, although id 2 comes last in the list; the
		// others are removed in input order.
		assertSame(many, plan.getKeep());
		assertEquals(List.of(few, alsoMany), plan.getRemove());
		// A read-only address is kept even with no users. null, a single address, or two read-only
		// ones give no plan.
		assertSame(readOnly, AddressMergePlan.of(List.of(many, readOnly)).get().getKeep());
		assertTrue(AddressMergePlan.of(null).isEmpty());
		assertTrue(AddressMergePlan.of(List.of(many)).isEmpty());
		assertTrue(AddressMergePlan.of(List.of(readOnly, dup(5, 9, false), many)).isEmpty());
	}

	@Test
	void mergeMovesTheUsersAndDeleteRefusesAUsedAddress() throws Exception {
		int keep = address("Merge", "Town"), remove = address("merge", "Town"), unused = address("Unused", "Town");
		int both = person("Both", "Addresses", congId);
		link(both, keep);
		link(both, remove);
		link(person("Moved", "Person", congId), remove);
		insert("update congregation set address_id = ? where id = ?", remove, otherCongId);
		assertTrue(service.mergeAddress(keep, remove).isSuccess());
		// The person linked to both addresses ends up with one link to keep, and the moved person
		// adds the second.
		assertEquals(2L, value("select count(*) from person_address where address_id = ?", keep));
		// The congregation's address follows the merge as well.
		assertEquals(keep, value("select address_id from congregation where id = ?", otherCongId));
		assertNull(value("select id from address where id = ?", remove));
		assertTrue(service.deleteAddress(keep).isFailure());
		assertTrue(service.deleteAddress(unused).isSuccess());
	}

	@Test
	void usersAndReadOnlyFollowTheRightsOfTheUser() throws Exception {
		int shared = address("Shared", "Town"), spare = address("Spare", "Town");
		int own = person("Own", "Person", congId), deleted = person("Gone", "Person", congId);
		insert("update person set deleted = true where id = ?", deleted);
		for (int p : new int[] { own, person("Foreign", "Person", otherCongId), deleted })
			link(p, shared);
		DomAddressUsers users = service.listAddressUsers(List.of(shared)).getValue().get(shared);
		assertEquals(List.of(own), ids(users.getPersons()));
		// The foreign person and the deleted person are only counted, once each, and only the own
		// person is listed, both here and in the public list.
		assertEquals(List.of(1, 1), List.of(users.getOtherCount(), users.getDeletedCount()));
		assertEquals(List.of(own), ids(new PersonReadService().listPublicPersonsWithAddress(shared).getValue()));

		DomDuplicateAddress a = all().get(shared);
		a.setPhone("1");
		assertFalse(a.isModifiable());
		// As a plain user the shared address is read-only, so both a save and a merge that removes
		// it fail.
		assertTrue(service.saveAddress(a, false).isFailure());
		assertTrue(service.mergeAddress(spare, shared).isFailure());
		insert("update app_user set superuser = true");
		login();
		assertTrue(all().get(shared).isModifiable());
		assertTrue(service.saveAddress(a, false).isSuccess());
	}
}
