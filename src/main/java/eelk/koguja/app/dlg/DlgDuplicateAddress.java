/*
 * Shows the candidate addresses that duplicate one being saved. The user can reuse an existing
 * candidate, save the address as new, or cancel. The list rows follow the order of the duplicates
 * list, so a selection index maps straight back to a DomAddress. The users map, keyed by address
 * id, provides an optional count for each row and the text shown for the selected row.
 * buttonPressed records the choice in selectedAddress and closes the dialog with OK_ID or SAVE_NEW
 * as the return code.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.AddressUsersText;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.util.Resources;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Choose an existing duplicate address or save the address as new.
 */
public class DlgDuplicateAddress extends OKCancelIconDialog {
	/** Additional dialog button id for saving the address as new. */
	public static final int SAVE_NEW = 3;

	/**
	 * Applied as the shell's minimum size in createContents.
	 */
	private static final int MIN_WIDTH = 460;
	private static final int MIN_HEIGHT = 340;

	/** Duplicate address candidates. */
	private final List<DomAddress> duplicates;

	/** User rows found for the duplicate addresses. */
	private final Map<Integer, DomAddressUsers> users;

	/** Candidate address list. */
	private org.eclipse.swt.widgets.List lstAddresses;

	/** User list text field. */
	private Text txtUsers;

	/** Selected duplicate. */
	private DomAddress selectedAddress;

	/**
	 * @param parentShell parent shell
	 * @param duplicates duplicate address candidates
	 * @param users user rows by address id
	 */
	public DlgDuplicateAddress(Shell parentShell, List<DomAddress> duplicates, Map<Integer, DomAddressUsers> users) {
		super(parentShell);
		// The order of this list decides the row indices that showUsers and buttonPressed rely on.
		this.duplicates = duplicates;
		this.users = users;
	}

	/**
	 * @return selected address or null when saving as new
	 */
	public DomAddress getSelectedAddress() {
		// Only the OK button sets a non-null value, so the result is also null when the dialog was
		// cancelled.
		return selectedAddress;
	}

	@Override
	public Image getImage() {
		// The dialog shows the standard information icon.
		return getInfoImage();
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);
		getShell().setText(Resources.getString("DlgDuplicateAddress"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);
		panel.setLayout(new GridLayout(1, false));

		Label lbl = new Label(panel, SWT.WRAP);
		lbl.setText(Resources.getString("DlgDuplicateAddress.lblQuestion"));
		lbl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		lstAddresses = new org.eclipse.swt.widgets.List(panel, SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE);
		lstAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
		// One row is added per candidate in list order. When the map has users for the candidate's
		// id, the row is formatted with the address text and the user total; otherwise it is just
		// the address text.
		for(DomAddress a : duplicates) {
			DomAddressUsers u = users.get(a.getId());
			lstAddresses.add(u == null ? a.toString()
					: MessageFormat.format(Resources.getString("DlgDuplicateAddress.item"), a.toString(), u.getTotal()));
		}

		Label lblUsers = new Label(panel, SWT.NONE);
		lblUsers.setText(Resources.getString("DlgDuplicateAddress.lblUsers"));
		txtUsers = new Text(panel, SWT.MULTI | SWT.BORDER | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		// Gives the user text field a preferred height of 80 pixels; FILL_BOTH still lets it grow
		// with the dialog.
		gd.heightHint = 80;
		txtUsers.setLayoutData(gd);

		// Each change of selection refreshes the user text for the new row.
		lstAddresses.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> showUsers()));
		// The first candidate is preselected so that its users show and OK works without a click;
		// an empty list leaves no selection, and the text stays empty.
		if(!duplicates.isEmpty()) {
			lstAddresses.select(0);
		}
		showUsers();
		return panel;
	}

	/**
	 * Show users of the selected address.
	 */
	private void showUsers() {
		int idx = lstAddresses.getSelectionIndex();
		// A missing selection (index -1) or an address with no entry in the map both clear the
		// text field.
		DomAddressUsers u = idx < 0 ? null : users.get(duplicates.get(idx).getId());
		if(u == null) {
			txtUsers.setText("");
			return;
		}
		txtUsers.setText(AddressUsersText.of(u));
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK, labelled as using the existing address, is the default button.
		createButton(parent, IDialogConstants.OK_ID,
				Resources.getString("DlgDuplicateAddress.btnUseExisting"), true);
		createButton(parent, SAVE_NEW,
				Resources.getString("DlgDuplicateAddress.btnSaveNew"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId == IDialogConstants.OK_ID) {
			int idx = lstAddresses.getSelectionIndex();
			// OK with no row selected does nothing and leaves the dialog open.
			if(idx < 0) {
				return;
			}
			selectedAddress = duplicates.get(idx);
			// The return code is set before close() so the caller's open() returns OK_ID.
			setReturnCode(IDialogConstants.OK_ID);
			close();
		}
		else if(buttonId == SAVE_NEW) {
			selectedAddress = null;
			// SAVE_NEW is returned from open(), so the caller can tell it apart from OK and
			// cancel; selectedAddress is cleared to match.
			setReturnCode(SAVE_NEW);
			close();
		}
		else {
			// Cancel and any other id are handled by the parent dialog.
			super.buttonPressed(buttonId);
		}
	}
}
