/*
 * A donation in a result list, with the donor and the congregation's name where the list knows
 * them (either may be null).
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomPerson;

public class DonationResult extends Result {
	private final DomPerson donor;
	private final String congregationName;

	public DonationResult(DomDonation donation, DomPerson donor, String congregationName) {
		super(donation);
		this.donor = donor;
		this.congregationName = congregationName;
	}

	public DomDonation getDonation() {
		return (DomDonation) getObject();
	}

	@Override
	public String getText() {
		return text("Record.Donation", donor, getDonation().getAmount(), getDonation().getEventDate(), congregationName);
	}
}
