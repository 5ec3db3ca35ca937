/*
 * Creates a person: the card (DlgPersonEdit) is opened in add mode on mPerson, which the caller
 * may have prefilled (a null mPerson starts from an empty person). After a save mPerson is the
 * saved person with its id. The user needs Write in the current congregation, where the person
 * goes.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgPersonEdit;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.IDbUtil;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqNewPerson extends Sequence {
	public DomPerson mPerson;

	public SeqNewPerson(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent))
			return SeqResult.SeqCancelled;
		if (mPerson == null)
			mPerson = new DomPerson();
		DlgPersonEdit dlg = new DlgPersonEdit(modalParent);
		if (dlg.open(mPerson) != Window.OK)
			return SeqResult.SeqCancelled;
		mPerson = dlg.getView().getPerson();
		return SeqResult.SeqCompleted;
	}
}
