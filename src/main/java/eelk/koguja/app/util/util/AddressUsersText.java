/*
 * Turns a DomAddressUsers summary into readable text, either as a list of lines from lines() or as
 * one string from of(), which joins those same lines with SWT's text delimiter.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.eclipse.swt.widgets.Text;

/**
 * Formats a {@link DomAddressUsers} summary into display lines; persons first, then the "others"
 * count, then the "deleted" count (whichever are non-zero), or a single "none" line if there are no users.
 */
public final class AddressUsersText {
	private AddressUsersText() {
	}

	/**
	 * The users as one string, joined with SWT's text line delimiter.
	 */
	public static String of(final DomAddressUsers users) {
		return String.join(Text.DELIMITER, lines(users));
	}

	/**
	 * The users as a list of display lines.
	 */
	public static List<String> lines(final DomAddressUsers users) {
		List<String> lines = new ArrayList<String>();
		// A zero total short-circuits to the single none line, so the person, others and deleted
		// counts are not consulted.
		if (users.getTotal() == 0) {
			lines.add(Resources.getString("AddressUsers.none"));
			return lines;
		}
		for (DomPerson p : users.getPersons()) {
			StringBuilder sb = new StringBuilder();
			sb.append(p.getFirstName()).append(' ').append(p.getLastName());
			// Only the birth year is shown, taken through a default Calendar; e.g. a person born
			// 1950-03-04 yields "First Last (1950)", and one without a birth date just "First
			// Last".
			if (p.getBirthDate() != null) {
				Calendar c = Calendar.getInstance();
				c.setTime(p.getBirthDate());
				sb.append(" (").append(c.get(Calendar.YEAR)).append(')');
			}
			lines.add(sb.toString());
		}
		if (users.getOtherCount() > 0) {
			lines.add(MessageFormat.format(Resources.getString("AddressUsers.others"),
					Integer.valueOf(users.getOtherCount())));
		}
		if (users.getDeletedCount() > 0) {
			lines.add(MessageFormat.format(Resources.getString("AddressUsers.deleted"),
					Integer.valueOf(users.getDeletedCount())));
		}
		return lines;
	}
}
