/*
 * Loads and saves donations (see RecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomDonation;

import java.math.BigDecimal;
import java.util.List;

/**
 * Maps the donation table's person and amount columns onto DomDonation for RecordEditService, and
 * lists one person's donations.
 */
public class DonationEditService extends RecordEditService<DomDonation> {
	public DonationEditService() {
		super("donation", "donation_date", DomDonation::new);
		column("person_id", Integer.class, DomDonation::getPersonId, DomDonation::setPersonId);
		column("amount", BigDecimal.class, DomDonation::getAmount, DomDonation::setAmount);
	}

	/** The person's donations, newest first. */
	public ServiceResult<List<DomDonation>> listPersonDonations(int personId) {
		// Donations on the same date come in descending id order, so the listing order is fixed.
		return call(c -> query(c, this::row, "select * from donation where person_id = ? order by donation_date desc, id desc", personId));
	}
}
