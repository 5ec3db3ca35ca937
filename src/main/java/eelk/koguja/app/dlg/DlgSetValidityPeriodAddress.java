/*
 * Asks for the validity period of a person's address; OK closes only when the view's dates are
 * valid.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VValidityPeriod;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSetValidityPeriodAddress extends OKCancelDialog {
	/**
	 * Null until createDialogArea has run, so getView() returns the view only once the dialog has
	 * been created.
	 */
	private VValidityPeriod vwValidity;

	public DlgSetValidityPeriodAddress(Shell parentShell) {
		super(parentShell);
	}

	public VValidityPeriod getView() {
		return vwValidity;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Resources.getString("DlgSetValidityPeriodAddress"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		vwValidity = new VValidityPeriod(panel);
		vwValidity.setLayoutData(new GridData(GridData.FILL_BOTH));
		return panel;
	}

	@Override
	protected void okPressed() {
		// collect() checks and takes the dates from the view. When it returns false the dialog
		// stays open and does not answer OK, so callers read the period from getView() only after
		// an OK.
		if (vwValidity.collect())
			super.okPressed();
	}
}
