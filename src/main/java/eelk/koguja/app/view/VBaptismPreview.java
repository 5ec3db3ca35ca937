/*
 * The read-only preview of a baptism record as written in the book.
 */
package eelk.koguja.app.view;

import org.eclipse.swt.widgets.Composite;

/**
 * The class takes no state of its own beyond its constants; each getter returns a fixed value for
 * the baptism kind.
 */
public class VBaptismPreview extends VRecordPreview {
	/**
	 * Entries come in pairs: a row column, then the key of its label text, so the length stays
	 * even; the godfather mark comes last, after the congregation.
	 */
	private static final String[] COLUMNS = { "first_name", "Record.firstName", "last_name", "Record.lastName",
			"birth_date", "Record.birthDate", "event_date", "Record.eventDate", "doc_nr", "Record.docNr",
			"congregation_name", "Record.congregationName", "is_god_father", "Record.godFather" };

	public VBaptismPreview(Composite parent) {
		super(parent);
	}

	@Override
	protected String getTableName() {
		// The table that this kind's rows come from.
		return "baptism";
	}

	@Override
	protected String getKindKey() {
		return "Record.Baptism";
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}
}
