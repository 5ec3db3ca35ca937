/*
 * Tests LoginService together with SessionService and SessionManager. A successful login returns a
 * token that SessionManager knows, and the congregations, current user and connection
 * configuration are then read through that session. Closing the session removes it and nulls the
 * token and user held statically in Configuration. A further test runs updateIsFullyQualified over
 * persons built with different confirmation, donation and death data.
 */
package eelk.koguja.lib.service;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomCongregation;

import java.util.List;

import org.junit.jupiter.api.Test;

class LoginServiceTest extends TestBase {
	private final LoginService service = new LoginService();

	@Test
	void loginOpensSessionWithTheUsersCongregations() {
		ServiceResult<String> r = service.login(connection(), "test", "test");
		assertTrue(r.isSuccess());
		assertTrue(SessionManager.instance().getSession(r.getValue()).isPresent());
		assertTrue(new SessionService().getConnectionConfiguration(r.getValue()).getValue().isPersonSearchV2Available());
		List<DomCongregation> congs = service.listMyCongregations().getValue();
		// The test user is expected to belong to exactly one congregation, congId.
		assertEquals(List.of(congId), congs.stream().map(DomCongregation::getId).toList());
		assertEquals("test", service.getCurrentUser().getValue().getLogin());
		// The session opened here is closed again, since wrongPasswordOrUserFails expects no
		// current session to exist.
		new SessionService().closeSession(r.getValue());
	}

	@Test
	void wrongPasswordOrUserFails() {
		assertTrue(service.login(connection(), "test", "wrong").isFailure());
		assertTrue(service.login(connection(), "nobody", "test").isFailure());
		// A failed login, whether from a wrong password or an unknown user, leaves no current
		// session behind.
		assertTrue(SessionManager.instance().getCurrentSession().isEmpty());
	}

	@Test
	void closingTheSessionClearsIt() {
		login();
		String token = Configuration.sessionToken;
		assertTrue(new SessionService().closeSession(token).isSuccess());
		assertTrue(SessionManager.instance().getSession(token).isEmpty());
		// closeSession also clears the static Configuration fields, so listMyCongregations then
		// fails.
		assertNull(Configuration.sessionToken);
		assertNull(Configuration.user);
		assertTrue(service.listMyCongregations().isFailure());
	}

	@Test
	void fullMemberIsAliveConfirmedAndARecentDonor() throws Exception {
		int member = person("Full", "Member", congId);
		int noDonation = person("No", "Donation", congId);
		int oldDonation = person("Old", "Donation", congId);
		int dead = person("Dead", "Member", congId);
		insert("update person set death_date = '2020-01-01' where id = ?", dead);
		for (int p : new int[] { member, noDonation, oldDonation, dead })
			insert("insert into confirmation (congregation_id, person_id) values (?, ?)", congId, p);
		for (int p : new int[] { member, dead })
			insert("insert into donation (congregation_id, person_id, donation_date, amount) values (?, ?, current_date - 365, 10)", congId, p);
		insert("insert into donation (congregation_id, person_id, donation_date, amount) values (?, ?, current_date - 800, 10)", congId, oldDonation);
		login();
		assertTrue(service.updateIsFullyQualified().isSuccess());
		for (int p : new int[] { member, noDonation, oldDonation, dead })
			assertEquals(p == member, value("select fully_qualified from person where id = ?", p), "person " + p);
	}
}
