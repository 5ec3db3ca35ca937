/*
 * The read-only preview of a funeral record as written in the book.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.widgets.Composite;

public class VFuneralPreview extends VRecordPreview {
	/**
	 * Column and label key in pairs; the death date, place, certificate, burial permission and
	 * reburial mark sit between the birth date and the event date.
	 */
	private static final String[] COLUMNS = { "first_name", "Record.firstName", "last_name", "Record.lastName",
			"birth_date", "Record.birthDate", "death_date", "Record.deathDate", "death_place", "Record.deathPlace",
			"death_cert_no", "Record.deathCertNo", "burial_permission", "Record.burialPermission", "is_reburial",
			"Record.reburial", "event_date", "Record.eventDate", "doc_nr", "Record.docNr", "congregation_name",
			"Record.congregationName" };

	public VFuneralPreview(Composite parent) {
		super(parent);
	}

	@Override
	protected String getTableName() {
		// The table that this kind's rows come from.
		return "funeral";
	}

	@Override
	protected String getKindKey() {
		return "Record.Funeral";
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}
}
