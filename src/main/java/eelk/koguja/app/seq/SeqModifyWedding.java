/*
 * Opens the wedding edit dialog on the object id when the user may write the wedding, and
 * notifies the modify listeners when it was saved.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgWeddingEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyWedding extends SeqModify {
	public SeqModifyWedding(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserWedding(IDbUtil.Permission.Write, getObjectId(), parent))
			return SeqResult.SeqCancelled;
		DlgWeddingEdit dlg = new DlgWeddingEdit(modalParent);
		dlg.create();
		dlg.getView().setObjectID(getObjectId());
		if (dlg.open() != Window.OK)
			return SeqResult.SeqCancelled;
		BusinessObjectEventFactory.notifyModifyListeners(dlg.getView().getWedding());
		return SeqResult.SeqCompleted;
	}
}
