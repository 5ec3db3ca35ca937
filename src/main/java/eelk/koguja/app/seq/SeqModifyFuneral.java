/*
 * Opens the funeral edit dialog on the object id when the user may write the funeral, and
 * notifies the modify listeners when it was saved.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgFuneralEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyFuneral extends SeqModify {
	public SeqModifyFuneral(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserFuneral(IDbUtil.Permission.Write, getObjectId(), parent))
			return SeqResult.SeqCancelled;
		DlgFuneralEdit dlg = new DlgFuneralEdit(modalParent);
		dlg.create();
		dlg.getView().setObjectID(getObjectId());
		if (dlg.open() != Window.OK)
			return SeqResult.SeqCancelled;
		BusinessObjectEventFactory.notifyModifyListeners(dlg.getView().getFuneral());
		return SeqResult.SeqCompleted;
	}
}
