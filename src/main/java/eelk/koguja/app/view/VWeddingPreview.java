/*
 * The read-only preview of a wedding record as written in the book; the title names the groom and
 * the bride, joined by "&&", which a tab item shows as one "&".
 */
package eelk.koguja.app.view;

import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class VWeddingPreview extends VRecordPreview {
	private static final String[] COLUMNS = { "groom_first_name", "Record.groomFirstName", "groom_last_name",
			"Record.groomLastName", "groom_birthdate", "Record.groomBirthdate", "groom_code", "Record.groomCode",
			"bride_first_name", "Record.brideFirstName", "bride_last_name", "Record.brideLastName", "bride_birthdate",
			"Record.brideBirthdate", "bride_code", "Record.brideCode", "marriage_is_registered",
			"Record.marriageIsRegistered", "marriage_convention_verified", "Record.marriageConventionVerified",
			"event_date", "Record.eventDate", "doc_nr", "Record.docNr", "congregation_name", "Record.congregationName" };

	public VWeddingPreview(Composite parent) {
		super(parent);
	}

	@Override
	protected String getTableName() {
		return "wedding";
	}

	@Override
	protected String getKindKey() {
		return "Record.Wedding";
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	@Override
	protected String getName(Map<String, String> row) {
		return name(row, "groom_first_name", "groom_last_name") + " && " + name(row, "bride_first_name", "bride_last_name");
	}
}
