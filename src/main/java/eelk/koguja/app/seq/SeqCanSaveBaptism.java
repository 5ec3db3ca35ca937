/*
 * Decides whether an edited baptism may be written (see SeqCanSave).
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.service.BaptismEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.Timestamp;

import org.eclipse.swt.widgets.Shell;

/**
 * SeqCanSave.exec calls canWrite first and loadModified only when it passes, then compares the
 * returned time with the edited baptism's own.
 */
public class SeqCanSaveBaptism extends SeqCanSave<DomBaptism> {
	private static final BaptismEditService service = new BaptismEditService();

	public SeqCanSaveBaptism(Shell parent) {
		super(parent);
	}

	@Override
	protected boolean canWrite(int id) {
		// A false result makes exec end as cancelled, with saveAction still Cancel.
		return DbUtil.checkUserBaptism(IDbUtil.Permission.Write, id, parent);
	}

	@Override
	protected ServiceResult<Timestamp> loadModified(int id) {
		// A failed result is shown to the user and ends exec as failed.
		return service.getModified(id);
	}
}
