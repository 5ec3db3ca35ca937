/*
 * The read-only preview of a confirmation record as written in the book.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.widgets.Composite;

public class VConfirmationPreview extends VRecordPreview {
	/**
	 * Row column and label key in pairs, like the baptism preview's columns but without the
	 * godfather mark.
	 */
	private static final String[] COLUMNS = { "first_name", "Record.firstName", "last_name", "Record.lastName",
			"birth_date", "Record.birthDate", "event_date", "Record.eventDate", "doc_nr", "Record.docNr",
			"congregation_name", "Record.congregationName" };

	public VConfirmationPreview(Composite parent) {
		super(parent);
	}

	@Override
	protected String getTableName() {
		// The table that this kind's rows come from.
		return "confirmation";
	}

	@Override
	protected String getKindKey() {
		// Key of the kind's name, beside the table name that says where the rows are read from.
		return "Record.Confirmation";
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}
}
