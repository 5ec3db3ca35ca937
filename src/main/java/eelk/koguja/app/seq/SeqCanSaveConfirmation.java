/*
 * Decides whether an edited confirmation may be written (see SeqCanSave).
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.service.ConfirmationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.Timestamp;

import org.eclipse.swt.widgets.Shell;

public class SeqCanSaveConfirmation extends SeqCanSave<DomConfirmation> {
	/**
	 * One service instance is shared by every SeqCanSaveConfirmation.
	 */
	private static final ConfirmationEditService service = new ConfirmationEditService();

	public SeqCanSaveConfirmation(Shell parent) {
		super(parent);
	}

	@Override
	protected boolean canWrite(int id) {
		// Returning false stops exec before any read, leaving saveAction at Cancel.
		return DbUtil.checkUserConfirmation(IDbUtil.Permission.Write, id, parent);
	}

	@Override
	protected ServiceResult<Timestamp> loadModified(int id) {
		// Exec compares this time with the edited confirmation's getModified by Objects.equals, so
		// two nulls count as unchanged and the user is not asked.
		return service.getModified(id);
	}
}
