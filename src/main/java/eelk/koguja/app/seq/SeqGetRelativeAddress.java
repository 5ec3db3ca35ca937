/*
 * Offers the addresses of the person's relatives and gives the one the user chooses as the
 * sequence's address. A person without relatives' addresses (or not stored yet) is told so.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SeqGetRelativeAddress extends SeqManageAddress {
	private static final PersonReadService personReadService = new PersonReadService();

	public SeqGetRelativeAddress(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		// Cleared first, so a cancelled or failed run leaves no earlier choice behind.
		setAddress(null);
		// A person without an id gets an empty list without a service call, and so falls through
		// to the "none" message.
		ServiceResult<List<DomAddress>> r = getPersonId() == null ? ServiceResult.success(List.of())
				: personReadService.listRelativeAddresses(getPersonId());
		if (r.isFailure()) {
			// Only the error's cause goes to the exception handler, and the sequence ends as
			// failed.
			SwtExceptionHandler.instance().Ex(r.getError().getCause(), logger, Resources.getErrString("Load"));
			return SeqResult.SeqFailed;
		}
		List<DomAddress> addresses = r.getValue();
		if (addresses.isEmpty()) {
			GuiUtil.informationDialog(modalParent, "SeqGetRelativeAddress.none");
			return SeqResult.SeqCancelled;
		}

		// A one-element array lets the anonymous dialog hand back the chosen index; -1 means
		// nothing was chosen.
		int[] chosen = { -1 };
		MessageDialog dlg = new MessageDialog(modalParent, Resources.getString("SeqGetRelativeAddress"), null,
				Resources.getString("SeqGetRelativeAddress.lblChoose"), MessageDialog.QUESTION, 0, IDialogConstants.OK_LABEL,
				IDialogConstants.CANCEL_LABEL) {
			private org.eclipse.swt.widgets.List lstAddresses;

			@Override
			protected Control createCustomArea(Composite parent) {
				lstAddresses = new org.eclipse.swt.widgets.List(parent, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
				lstAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
				addresses.forEach(a -> lstAddresses.add(a.toString()));
				// The first address is preselected, so OK without a click picks index 0; the empty
				// check above guarantees that index exists.
				lstAddresses.select(0);
				return lstAddresses;
			}

			@Override
			protected void buttonPressed(int buttonId) {
				// Read here, before super closes the dialog and disposes the list; this runs for
				// Cancel too, which the check on open() filters out.
				chosen[0] = lstAddresses.getSelectionIndex();
				super.buttonPressed(buttonId);
			}
		};
		// open() gives the button index: 0 is OK, 1 is Cancel, -1 is a closed window.
		if (dlg.open() != 0 || chosen[0] < 0)
			return SeqResult.SeqCancelled;
		// The list was filled in the same order as addresses, so the index maps straight back.
		setAddress(addresses.get(chosen[0]));
		return SeqResult.SeqCompleted;
	}
}
