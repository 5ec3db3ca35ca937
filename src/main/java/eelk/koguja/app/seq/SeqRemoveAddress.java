/*
 * Asks before an address leaves a person's list. When other persons use the stored address, the
 * user chooses between removing it for everyone (isGlobal) and for this person only; otherwise a
 * plain confirmation. The removal itself is left to the caller.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.AddressUsersText;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class SeqRemoveAddress extends SeqManageAddress {
	public SeqRemoveAddress(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		setGlobal(false);
		if (getAddress() == null)
			return SeqResult.SeqFailed;
		List<DomPerson> others = List.of();
		if (getAddress().getId() > 0) {
			List<DomPerson> persons = getPersonsUsingAddress();
			if (persons == null)
				return SeqResult.SeqFailed;
			others = excludeCurrentPerson(persons);
		}
		if (others.isEmpty())
			return GuiUtil.confirmationDialog(modalParent, "SeqRemoveAddress.confirm", getAddress().toString())
					? SeqResult.SeqCompleted : SeqResult.SeqCancelled;

		String question = MessageFormat.format(Resources.getString("SeqRemoveAddress.question"), getAddress().toString(),
				AddressUsersText.of(new DomAddressUsers(others, 0, 0)));
		switch (new MessageDialog(modalParent, Resources.getGenString("Confirmation"), null, question, MessageDialog.QUESTION, 1,
				Resources.getString("SeqRemoveAddress.btnEveryone"), Resources.getString("SeqRemoveAddress.btnThisPerson"),
				IDialogConstants.CANCEL_LABEL).open()) {
		case 0:
			setGlobal(true);
			return SeqResult.SeqCompleted;
		case 1:
			return SeqResult.SeqCompleted;
		default:
			return SeqResult.SeqCancelled;
		}
	}
}
