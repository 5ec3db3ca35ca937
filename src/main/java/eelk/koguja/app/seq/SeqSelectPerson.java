/*
 * Runs a person-selection step: the stored search conditions are passed to the dialog's person
 * view, the view is loaded under a progress monitor, and the dialog is then shown modally. Callers
 * set the conditions with setSearchCond before exec, and read getPersonId only after exec returns
 * SeqCompleted.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectPerson;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Selects a person using DlgSelectPerson.
*/
public class SeqSelectPerson extends Sequence {
	public static final Logger logger = LogManager.getLogger(SeqSelectPerson.class);

	private String firstName;
	private String lastName;
	private Date date;
	private String code;
	private boolean all;

	/**
	 * Set only when the dialog closes with OK; a cancelled run leaves the value from an earlier
	 * run, or null.
	 */
	private Integer personId;

	private DlgSelectPerson dlgSelectPerson;

	public SeqSelectPerson(final Shell parent) {
		super(parent);
	}

	public void setSearchCond(final String first, final String last, final Date d, final String c, final boolean a) {
		firstName = first;
		lastName = last;
		date = d;
		code = c;
		all = a;
	}

	public Integer getPersonId() {
		return personId;
	}

	@Override
	protected SeqResult exec() {
		// The dialog object is built once and kept, so repeated runs reuse it; create() is still
		// called on every run.
		if (dlgSelectPerson == null)
			dlgSelectPerson = new DlgSelectPerson(modalParent);
		dlgSelectPerson.create();

		dlgSelectPerson.getSelectPersonsView().setSearchCond(firstName, lastName, date, code, all);

		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(final IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					dlgSelectPerson.getSelectPersonsView().load(p);
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}
		};

		Operation.run(parent, true, r);

		dlgSelectPerson.getSelectPersonsView().refresh();
		if (dlgSelectPerson.open() == Window.OK) {
			personId = dlgSelectPerson.getSelectPersonsView().getObjectID();
			return SeqResult.SeqCompleted;
		}
		return SeqResult.SeqCancelled;
	}
}
