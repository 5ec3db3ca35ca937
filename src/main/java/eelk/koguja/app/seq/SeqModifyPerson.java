/*
 * Opens the person edit dialog for the object id held by the base sequence. The dialog is
 * read-only unless the user may write both in the current congregation and for that person.
 * Permission is checked before the dialog is built. A confirmed edit with write rights notifies
 * modify listeners with the edited person, and every other outcome returns cancelled.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgPersonEdit;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.AuthorizationService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyPerson extends SeqModify
{
	private static final Logger logger = LogManager.getLogger(SeqModifyPerson.class);
	private static final AuthorizationService authorizationService = new AuthorizationService();
	private DlgPersonEdit dlgPersonEdit;

	public SeqModifyPerson(Shell parent)
	{
		super(parent);
	}

	@Override
	protected SeqResult exec()
	{
		// Checked before the dialog is created so the read-only state is already set when its
		// contents are built.
		boolean canModify = canModifyPerson();

		if (dlgPersonEdit == null)
			dlgPersonEdit = new DlgPersonEdit(modalParent);

		dlgPersonEdit.setReadOnly(!canModify);

		dlgPersonEdit.create();
		dlgPersonEdit.getView().setObjectID(getObjectId());

		// In read-only mode, pressing OK still returns cancelled and sends no notification.
		if (dlgPersonEdit.open() == Window.OK && canModify)
		{
			DomPerson person = dlgPersonEdit.getView().getPerson();
			BusinessObjectEventFactory.notifyModifyListeners(person);
			return SeqResult.SeqCompleted;
		}

		return SeqResult.SeqCancelled;
	}

	private boolean canModifyPerson()
	{
		ServiceResult<Boolean> congregationResult = authorizationService.checkUserCong(IDbUtil.Permission.Write);
		// A null result, a failure or a value other than true all deny writing. Only failures that
		// carry an error object are shown, under the Load label, and the per-person check is then
		// skipped.
		if (congregationResult == null || congregationResult.isFailure())
		{
			if (congregationResult != null && congregationResult.getError() != null)
				ServiceErrorPresenter.show(congregationResult.getError(), logger, "Load");
			return false;
		}
		if (!Boolean.TRUE.equals(congregationResult.getValue()))
			return false;

		ServiceResult<Boolean> personResult = authorizationService.checkUserPerson(IDbUtil.Permission.Write, getObjectId());
		if (personResult == null || personResult.isFailure())
		{
			if (personResult != null && personResult.getError() != null)
				ServiceErrorPresenter.show(personResult.getError(), logger, "Load");
			return false;
		}
		return Boolean.TRUE.equals(personResult.getValue());
	}
}
