/*
 * Decides whether an edited donation may be written (see SeqCanSave).
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.service.DonationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.Timestamp;

import org.eclipse.swt.widgets.Shell;

/**
 * Only the hooks are given here; the question to the user and the resulting saveAction come from
 * SeqCanSave.exec.
 */
public class SeqCanSaveDonation extends SeqCanSave<DomDonation> {
	private static final DonationEditService service = new DonationEditService();

	public SeqCanSaveDonation(Shell parent) {
		super(parent);
	}

	@Override
	protected boolean canWrite(int id) {
		// The check runs on parent, where a refusal is shown.
		return DbUtil.checkUserDonation(IDbUtil.Permission.Write, id, parent);
	}

	@Override
	protected ServiceResult<Timestamp> loadModified(int id) {
		// Any difference from the donation's own time, a null on one side included, leads to the
		// Save, Skip or Cancel question.
		return service.getModified(id);
	}
}
