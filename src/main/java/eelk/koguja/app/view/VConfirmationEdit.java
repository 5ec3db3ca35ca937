/*
 * Edits a confirmation record: document number, date, congregation, and the names and birth date
 * as written in the book (see VRecordEdit).
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.service.ConfirmationEditService;

import org.eclipse.swt.widgets.Composite;

public class VConfirmationEdit extends VRecordEdit<DomConfirmation> {
	public VConfirmationEdit(Composite parent) {
		super(parent, new ConfirmationEditService());
	}

	public DomConfirmation getConfirmation() {
		return getRecord();
	}

	@Override
	protected void initControls() {
		super.initControls();
		text("Record.congregationName", DomConfirmation::getCongregationName, DomConfirmation::setCongregationName);
		text("Record.firstName", DomConfirmation::getFirstName, DomConfirmation::setFirstName);
		text("Record.lastName", DomConfirmation::getLastName, DomConfirmation::setLastName);
		date("Record.birthDate", DomConfirmation::getBirthDate, DomConfirmation::setBirthDate);
	}
}
