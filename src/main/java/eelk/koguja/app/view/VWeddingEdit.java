/*
 * Edits a wedding record: document number, date, congregation, the groom's and the bride's names,
 * birth dates and personal codes as written in the book, and the registration and convention
 * marks (see VRecordEdit). The links to the persons are kept as they are.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.service.WeddingEditService;

import org.eclipse.swt.widgets.Composite;

public class VWeddingEdit extends VRecordEdit<DomWedding> {
	public VWeddingEdit(Composite parent) {
		super(parent, new WeddingEditService());
	}

	public DomWedding getWedding() {
		return getRecord();
	}

	@Override
	protected void initControls() {
		super.initControls();
		text("Record.congregationName", DomWedding::getCongregationName, DomWedding::setCongregationName);
		text("Record.groomFirstName", DomWedding::getGroomFirstName, DomWedding::setGroomFirstName);
		text("Record.groomLastName", DomWedding::getGroomLastName, DomWedding::setGroomLastName);
		date("Record.groomBirthdate", DomWedding::getGroomBirthdate, DomWedding::setGroomBirthdate);
		text("Record.groomCode", DomWedding::getGroomCode, DomWedding::setGroomCode);
		text("Record.brideFirstName", DomWedding::getBrideFirstName, DomWedding::setBrideFirstName);
		text("Record.brideLastName", DomWedding::getBrideLastName, DomWedding::setBrideLastName);
		date("Record.brideBirthdate", DomWedding::getBrideBirthdate, DomWedding::setBrideBirthdate);
		text("Record.brideCode", DomWedding::getBrideCode, DomWedding::setBrideCode);
		check("Record.marriageIsRegistered", DomWedding::isMarriageIsRegistered, DomWedding::setMarriageIsRegistered);
		check("Record.marriageConventionVerified", DomWedding::isMarriageConvetionVerified, DomWedding::setMarriageConvetionVerified);
	}
}
