/*
 * Lets the user choose one of the persons that a VSelectPersons view lists; OK closes the dialog
 * only when a person is chosen. The view is built by create().
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VSelectPersons;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSelectPerson extends OKCancelDialog {
	private VSelectPersons vwPersons;

	public DlgSelectPerson(Shell parentShell) {
		super(parentShell);
	}

	public VSelectPersons getSelectPersonsView() {
		return vwPersons;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Resources.getString("DlgSelectPerson"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		vwPersons = new VSelectPersons(panel);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 500;
		gd.heightHint = 300;
		vwPersons.setLayoutData(gd);
		return panel;
	}

	@Override
	protected void okPressed() {
		if (vwPersons.getObjectID() != null)
			super.okPressed();
	}
}
