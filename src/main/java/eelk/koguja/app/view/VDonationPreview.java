/*
 * The read-only preview of a donation: the donor (the current one, read with the row), date,
 * amount and document number; the title names the donor.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;

public class VDonationPreview extends VRecordPreview {
	/**
	 * The donor column is not in the table row: showRow adds it from the donor field, and the date
	 * comes from donation_date rather than event_date.
	 */
	private static final String[] COLUMNS = { "donor", "VDonationPreview.lblDonor", "donation_date", "Record.eventDate",
			"amount", "Record.amount", "doc_nr", "Record.docNr" };
	private final PersonReadService personReadService = new PersonReadService();
	private String donor;

	public VDonationPreview(Composite parent) {
		super(parent);
	}

	@Override
	protected String getTableName() {
		return "donation";
	}

	@Override
	protected String getKindKey() {
		return "Record.Donation";
	}

	@Override
	protected String[] getColumns() {
		return COLUMNS;
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		// Cleared before the row is read, so a row without a person_id, or a failed read, never
		// shows the previous donor.
		donor = "";
		super.load(p);
		// The id arrives as text; Integer.parseInt turns "42" into 42 for getPerson.
		String id = getRow().get("person_id");
		if (id != null)
			donor = value(personReadService.getPerson(Integer.parseInt(id))).toString();
	}

	@Override
	protected void showRow(Map<String, String> row) {
		// A copy, so the donor is added without changing the map that was passed in.
		Map<String, String> shown = new HashMap<String, String>(row);
		shown.put("donor", donor);
		super.showRow(shown);
	}

	@Override
	protected String getName(Map<String, String> row) {
		// The title names the donor, or is empty when no person is linked.
		return donor;
	}
}
