/*
 * Decides whether an edited funeral may be written (see SeqCanSave).
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.service.FuneralEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.Timestamp;

import org.eclipse.swt.widgets.Shell;

public class SeqCanSaveFuneral extends SeqCanSave<DomFuneral> {
	/**
	 * Static, so every instance of this sequence reads through the same service.
	 */
	private static final FuneralEditService service = new FuneralEditService();

	public SeqCanSaveFuneral(Shell parent) {
		super(parent);
	}

	@Override
	protected boolean canWrite(int id) {
		// Checked before the modification time is read, so a user without Write never sees the
		// overwrite question.
		return DbUtil.checkUserFuneral(IDbUtil.Permission.Write, id, parent);
	}

	@Override
	protected ServiceResult<Timestamp> loadModified(int id) {
		// An equal time gives saveAction Save at once.
		return service.getModified(id);
	}
}
