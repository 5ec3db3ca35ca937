/*
 * The base of the questions asked when a stored address that other persons use is changed: it
 * shows the address and its users and lets the user choose whether the change applies to everyone
 * or to this person only (the default). The texts are read under the subclass's simple name:
 * the title, ".lblQuestion" ({0} = the address), ".btnEveryone" and ".btnThisPerson".
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.AddressUsersText;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public abstract class DlgAddressForAll extends OKCancelIconDialog {
	private final String key = getClass().getSimpleName();
	private String addressText;
	private List<DomPerson> persons = List.of();
	private boolean forAll;
	private Button btnEveryone;

	public DlgAddressForAll(Shell parentShell) {
		super(parentShell);
	}

	public void setAddressText(String value) { addressText = value; }
	public void setPersons(List<DomPerson> value) { persons = value; }

	/** Whether the user chose everyone when pressing OK. */
	protected boolean forAll() { return forAll; }

	@Override
	public Image getImage() {
		return getQuestionImage();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Resources.getString(key));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayout(new GridLayout(2, false));
		message = MessageFormat.format(Resources.getString(key + ".lblQuestion"), addressText);
		createMessageArea(panel);

		Text txtUsers = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd.heightHint = 80;
		txtUsers.setLayoutData(gd);
		txtUsers.setText(AddressUsersText.of(new DomAddressUsers(persons, 0, 0)));

		btnEveryone = new Button(panel, SWT.RADIO);
		btnEveryone.setText(Resources.getString(key + ".btnEveryone"));
		btnEveryone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button btnThisPerson = new Button(panel, SWT.RADIO);
		btnThisPerson.setText(Resources.getString(key + ".btnThisPerson"));
		btnThisPerson.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		btnThisPerson.setSelection(true);
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		forAll = btnEveryone.getSelection();
		super.okPressed();
	}
}
