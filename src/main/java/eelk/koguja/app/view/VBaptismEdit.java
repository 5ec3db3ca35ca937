/*
 * Edits a baptism record: document number, date, congregation, the names and birth date as
 * written in the book, and the godfather mark (see VRecordEdit).
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.service.BaptismEditService;

import org.eclipse.swt.widgets.Composite;

public class VBaptismEdit extends VRecordEdit<DomBaptism> {
	public VBaptismEdit(Composite parent) {
		super(parent, new BaptismEditService());
	}

	public DomBaptism getBaptism() {
		return getRecord();
	}

	@Override
	protected void initControls() {
		super.initControls();
		text("Record.congregationName", DomBaptism::getCongregationName, DomBaptism::setCongregationName);
		text("Record.firstName", DomBaptism::getFirstName, DomBaptism::setFirstName);
		text("Record.lastName", DomBaptism::getLastName, DomBaptism::setLastName);
		date("Record.birthDate", DomBaptism::getBirthDate, DomBaptism::setBirthDate);
		check("Record.godFather", DomBaptism::isGodFather, DomBaptism::setIsGodFather);
	}
}
