/*
 * Edits a stored address for everyone who uses it, as address administration does once the user
 * has agreed: DlgAddressEdit works on a copy and saves it on OK, and the saved copy becomes the
 * sequence's address. A cancel leaves the given address untouched.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.lib.model.DomAddress;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyAddress extends SeqManageAddress {
	private DlgAddressEdit dlgAddressEdit;

	public SeqModifyAddress(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (getAddress() == null)
			return SeqResult.SeqFailed;
		if (dlgAddressEdit == null)
			dlgAddressEdit = new DlgAddressEdit(modalParent);
		dlgAddressEdit.create();
		dlgAddressEdit.getView().setAddress(new DomAddress(getAddress()));
		if (dlgAddressEdit.open() != Window.OK)
			return SeqResult.SeqCancelled;
		setAddress(dlgAddressEdit.getView().getAddress());
		return SeqResult.SeqCompleted;
	}
}
