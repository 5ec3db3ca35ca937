/*
 * Tests AuthorizationService's permission checks against rows the test writes to the database. One
 * test steps through every stored permission level, and the other checks records of a second
 * congregation before and after the superuser flag is set. setUp clears superuser on all app_user
 * rows before logging in, so each test starts as a plain user.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;
import eelk.koguja.lib.util.IDbUtil.Permission;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AuthorizationServiceTest extends TestBase {
	private final AuthorizationService service = new AuthorizationService();

	@BeforeEach
	void setUp() throws Exception {
		insert("update app_user set superuser = false");
		login();
	}

	@Test
	void congregationLevelGrantsItselfAndTheLowerOnes() throws Exception {
		for (Permission level : Permission.values()) {
			// The update has no where clause, so every user_right row gets the level under test.
			insert("update user_right set level = ?", level.ordinal());
			// A stored level grants each permission whose ordinal is at or below its own. For
			// example, with the third level stored, the first three permissions pass and any later
			// ones fail.
			for (Permission p : Permission.values())
				assertEquals(p.ordinal() <= level.ordinal(), service.checkUserCong(p).getValue(), level + " asks " + p);
			// Address management follows the same level but passes only when the stored level is
			// Admin.
			assertEquals(level == Permission.Admin, service.canManageAddresses().getValue());
		}
	}

	@Test
	void recordsOfAnotherCongregationAreRefusedUnlessSuperuser() throws Exception {
		int own = person("Own", "Person", congId);
		int other = person("Other", "Person", otherCongId);
		int baptism = insert("insert into baptism (congregation_id) values (?) returning id", otherCongId);
		assertTrue(service.checkUserPerson(Permission.Read, own).getValue());
		assertFalse(service.checkUserPerson(Permission.Read, other).getValue());
		assertFalse(service.checkUserBaptism(Permission.Read, baptism).getValue());
		// Id -1 matches no person row, and the check answers false.
		assertFalse(service.checkUserPerson(Permission.Read, -1).getValue());
		assertFalse(service.isSuperuser().getValue());

		insert("update app_user set superuser = true");
		// Logging in again follows the flag change, as in setUp.
		login();
		assertTrue(service.isSuperuser().getValue());
		assertTrue(service.checkUserBaptism(Permission.Admin, baptism).getValue());
		assertTrue(service.canManageAddresses().getValue());
	}
}
