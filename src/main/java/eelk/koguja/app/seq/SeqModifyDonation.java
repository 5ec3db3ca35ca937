/*
 * Opens the donation edit dialog on the object id when the user may write the donation, and
 * notifies the modify listeners when it was saved.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgDonationEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyDonation extends SeqModify {
	public SeqModifyDonation(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserDonation(IDbUtil.Permission.Write, getObjectId(), parent))
			return SeqResult.SeqCancelled;
		DlgDonationEdit dlg = new DlgDonationEdit(modalParent);
		dlg.create();
		dlg.getView().setObjectID(getObjectId());
		if (dlg.open() != Window.OK)
			return SeqResult.SeqCancelled;
		BusinessObjectEventFactory.notifyModifyListeners(dlg.getView().getDonation());
		return SeqResult.SeqCompleted;
	}
}
