/*
 * Asks whether an edited address that others use changes for everyone or becomes a new address of
 * this person only.
 */
package eelk.koguja.app.dlg;

import org.eclipse.swt.widgets.Shell;

public class DlgModifyAddress extends DlgAddressForAll {
	public DlgModifyAddress(Shell parentShell) {
		super(parentShell);
	}

	public boolean modifyAll() {
		return forAll();
	}
}
