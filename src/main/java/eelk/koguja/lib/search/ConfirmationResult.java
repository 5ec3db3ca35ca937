/*
 * A confirmation in a result list.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomConfirmation;

public class ConfirmationResult extends Result {
	public ConfirmationResult(DomConfirmation confirmation) {
		super(confirmation);
	}

	/**
	 * The cast always holds because the constructor accepts only a DomConfirmation.
	 */
	public DomConfirmation getConfirmation() {
		return (DomConfirmation) getObject();
	}

	/**
	 * The confirmation is the name part, then its date and number; a missing document number is
	 * simply left out.
	 */
	@Override
	public String getText() {
		return text("Record.Confirmation", getConfirmation(), getConfirmation().getEventDate(), getConfirmation().getDocNr());
	}
}
