/*
 * Covers two DbUtil helpers. getNextDocNr increments the trailing number, keeping prefix and
 * zero-padded width (2024/009 to 2024/010) and widening past 99 (A-99 to A-100). It starts at 1
 * for null and throws an SQLException naming a value with no number. The permission checks show a
 * message and answer false when refused.
 */
package eelk.koguja.app.util.util;

import static org.junit.jupiter.api.Assertions.*;

import eelk.koguja.TestBase;
import eelk.koguja.lib.util.IDbUtil.Permission;

import java.sql.SQLException;

import org.junit.jupiter.api.Test;

class DbUtilTest extends TestBase {
	@Test
	void nextDocumentNumberKeepsPrefixAndWidth() throws Exception {
		assertEquals("2024/010", DbUtil.getNextDocNr("2024/009"));
		assertEquals("A-100", DbUtil.getNextDocNr("A-99"));
		assertEquals("1", DbUtil.getNextDocNr(null));
		SQLException e = assertThrows(SQLException.class, () -> DbUtil.getNextDocNr("ABC"));
		assertTrue(e.getMessage().contains("ABC"));
	}

	@Test
	void refusedCheckShowsItsMessageAndAnswersFalse() throws Exception {
		login();
		int other = person("Other", "Person", otherCongId);
		press("OK");
		assertFalse(DbUtil.checkUserPerson(Permission.Write, other, null));
		assertTrue(DbUtil.checkUserCong(Permission.Admin, null));
	}
}
