/*
 * Edits a funeral record: document number, date, congregation, the names and birth date as
 * written in the book, the death's date, place and certificate, the burial permission and whether
 * it is a reburial (see VRecordEdit).
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.service.FuneralEditService;

import org.eclipse.swt.widgets.Composite;

public class VFuneralEdit extends VRecordEdit<DomFuneral> {
	public VFuneralEdit(Composite parent) {
		super(parent, new FuneralEditService());
	}

	public DomFuneral getFuneral() {
		return getRecord();
	}

	@Override
	protected void initControls() {
		super.initControls();
		text("Record.congregationName", DomFuneral::getCongregationName, DomFuneral::setCongregationName);
		text("Record.firstName", DomFuneral::getFirstName, DomFuneral::setFirstName);
		text("Record.lastName", DomFuneral::getLastName, DomFuneral::setLastName);
		date("Record.birthDate", DomFuneral::getBirthDate, DomFuneral::setBirthDate);
		date("Record.deathDate", DomFuneral::getDeathDate, DomFuneral::setDeathDate);
		text("Record.deathPlace", DomFuneral::getDeathPlace, DomFuneral::setDeathPlace);
		text("Record.deathCertNo", DomFuneral::getDeathCertNo, DomFuneral::setDeathCertNo);
		check("Record.burialPermission", DomFuneral::isBurialPermission, DomFuneral::setBurialPermission);
		check("Record.reburial", DomFuneral::isReburial, DomFuneral::setIsReburial);
	}
}
