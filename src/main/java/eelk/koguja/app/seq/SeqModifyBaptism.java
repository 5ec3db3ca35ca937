/*
 * Opens the baptism edit dialog on the object id when the user may write the baptism, and
 * notifies the modify listeners when it was saved.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgBaptismEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyBaptism extends SeqModify {
	public SeqModifyBaptism(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserBaptism(IDbUtil.Permission.Write, getObjectId(), parent))
			return SeqResult.SeqCancelled;
		DlgBaptismEdit dlg = new DlgBaptismEdit(modalParent);
		dlg.create();
		dlg.getView().setObjectID(getObjectId());
		if (dlg.open() != Window.OK)
			return SeqResult.SeqCancelled;
		BusinessObjectEventFactory.notifyModifyListeners(dlg.getView().getBaptism());
		return SeqResult.SeqCompleted;
	}
}
