/*
 * Asks for the user name and password. The Connection button closes the dialog with OK and
 * dialogCode CONNECTION_ID, telling the login sequence that the connection settings are wanted
 * instead.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgLogin extends OKCancelDialog {
	/**
	 * This is the id given to the Connection button, and the value copied into dialogCode when
	 * that button is pressed.
	 */
	public static final int CONNECTION_ID = 22;

	/** Window.OK, or CONNECTION_ID when the connection settings were asked for. */
	public int dialogCode = Window.OK;
	/**
	 * These are kept after the dialog closes. If the same instance is opened again, the user field
	 * is filled with the last name entered.
	 */
	private String userName = "";
	private String password = "";
	private Text txtUser;
	private Text txtPassword;

	public DlgLogin(Shell parentShell) {
		super(parentShell);
	}

	public String getUserName() { return userName; }
	public String getPassword() { return password; }

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Resources.getString("DlgLogin"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayout(new GridLayout(2, false));
		new Label(panel, SWT.NONE).setText(Resources.getString("DlgLogin.lblUser"));
		txtUser = new Text(panel, SWT.BORDER);
		txtUser.setLayoutData(new GridData(200, SWT.DEFAULT));
		txtUser.setText(userName);
		new Label(panel, SWT.NONE).setText(Resources.getString("DlgLogin.lblPassword"));
		txtPassword = new Text(panel, SWT.BORDER | SWT.PASSWORD);
		txtPassword.setLayoutData(new GridData(200, SWT.DEFAULT));
		// With a user name already filled in, focus starts on the password field.
		if (!userName.isEmpty())
			txtPassword.setFocus();
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, CONNECTION_ID, Resources.getString("DlgLogin.btnConnection"), false);
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// JFace's Dialog.buttonPressed handles only OK and Cancel, so the Connection id is handled
		// here. It closes the dialog through okPressed, and open() returns Window.OK. The caller
		// tells the two cases apart by dialogCode.
		super.buttonPressed(buttonId);
		if (buttonId == CONNECTION_ID) {
			dialogCode = CONNECTION_ID;
			okPressed();
		}
	}

	@Override
	protected void okPressed() {
		// The name is trimmed, while the password is kept exactly as typed.
		userName = txtUser.getText().trim();
		password = txtPassword.getText();
		super.okPressed();
	}
}
