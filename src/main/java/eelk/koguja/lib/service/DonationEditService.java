/*
 * Loads and saves donations (see RecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomDonation;

import java.math.BigDecimal;

public class DonationEditService extends RecordEditService<DomDonation> {
	public DonationEditService() {
		super("donation", "donation_date", DomDonation::new);
		column("person_id", Integer.class, DomDonation::getPersonId, DomDonation::setPersonId);
		column("amount", BigDecimal.class, DomDonation::getAmount, DomDonation::setAmount);
	}
}
