/*
 * Edits a donation: document number, date and amount (see VRecordEdit).
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.service.DonationEditService;

import org.eclipse.swt.widgets.Composite;

public class VDonationEdit extends VRecordEdit<DomDonation> {
	public VDonationEdit(Composite parent) {
		super(parent, new DonationEditService());
	}

	/**
	 * The edited record, typed as a donation.
	 */
	public DomDonation getDonation() {
		return getRecord();
	}

	@Override
	protected void initControls() {
		// The base controls come first, so the amount field is created, and placed, after them.
		super.initControls();
		amount("Record.amount", DomDonation::getAmount, DomDonation::setAmount);
	}
}
