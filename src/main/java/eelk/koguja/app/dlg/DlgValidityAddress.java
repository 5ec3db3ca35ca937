/*
 * Asks whether a new validity period of an address that others use applies to all its users or to
 * this person only.
 */
package eelk.koguja.app.dlg;

import org.eclipse.swt.widgets.Shell;

public class DlgValidityAddress extends DlgAddressForAll {
	public DlgValidityAddress(Shell parentShell) {
		super(parentShell);
	}

	public boolean validateAll() {
		return forAll();
	}
}
