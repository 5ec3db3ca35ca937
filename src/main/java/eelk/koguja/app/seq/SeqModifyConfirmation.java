/*
 * Opens the confirmation edit dialog on the object id when the user may write the
 * confirmation, and notifies the modify listeners when it was saved.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgConfirmationEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyConfirmation extends SeqModify {
	public SeqModifyConfirmation(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserConfirmation(IDbUtil.Permission.Write, getObjectId(), parent))
			return SeqResult.SeqCancelled;
		DlgConfirmationEdit dlg = new DlgConfirmationEdit(modalParent);
		dlg.create();
		dlg.getView().setObjectID(getObjectId());
		if (dlg.open() != Window.OK)
			return SeqResult.SeqCancelled;
		BusinessObjectEventFactory.notifyModifyListeners(dlg.getView().getConfirmation());
		return SeqResult.SeqCompleted;
	}
}
