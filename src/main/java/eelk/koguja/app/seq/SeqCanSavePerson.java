/*
 * Decides whether an edited person may be written (see SeqCanSave).
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.PersonEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;

import java.sql.Timestamp;

import org.eclipse.swt.widgets.Shell;

/**
 * Used before a person update: once exec has run, getSaveAction tells the caller whether to write,
 * close or go back.
 */
public class SeqCanSavePerson extends SeqCanSave<DomPerson> {
	private static final PersonEditService service = new PersonEditService();

	public SeqCanSavePerson(Shell parent) {
		super(parent);
	}

	@Override
	protected boolean canWrite(int id) {
		// Uses the person's Write check, with the id of the edited object.
		return DbUtil.checkUserPerson(IDbUtil.Permission.Write, id, parent);
	}

	@Override
	protected ServiceResult<Timestamp> loadModified(int id) {
		// A failure here ends the sequence as failed.
		return service.getModified(id);
	}
}
