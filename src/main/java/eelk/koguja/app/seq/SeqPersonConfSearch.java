/*
 * Finds or creates the confirmation record for a person at the event date kept by
 * SeqPersonEventSearch. After a write-permission check for the user's congregation, exec loads any
 * existing confirmation inside a progress operation. It then asks through DlgSelectEvent whether
 * to use that record or make a new one. The result and whether it is new are stored in the
 * inherited event state, which the caller reads afterwards.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.service.ConfirmationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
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

public class SeqPersonConfSearch extends SeqPersonEventSearch<DomConfirmation> {
	private static final Logger logger = LogManager.getLogger(SeqPersonConfSearch.class);
	private static final ConfirmationEditService confirmationEditService = new ConfirmationEditService();

	private DlgSelectEvent dlgSelectEvent;

	public SeqPersonConfSearch(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {

		// Without write permission the sequence fails before touching the database or opening a
		// dialog.
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) return SeqResult.SeqFailed;

		findConfirmation();

		if (dlgSelectEvent == null) {
			dlgSelectEvent = new DlgSelectEvent(modalParent);
		}
		// The use-found choice is enabled only when the load produced a confirmation.
		dlgSelectEvent.setCanUseFound(getEvent() != null);
		if (dlgSelectEvent.open() != Window.OK) {
			return SeqResult.SeqCancelled;
		}
		if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
			setEvent(createConfirmation());
			setIsNewEvent(true);
		} else {
			// When the found record is kept, only its person id is updated; it is not marked as
			// new.
			setIsNewEvent(false);
			getEvent().setPersonId(getPerson().getId());
		}

		return SeqResult.SeqCompleted;
	}

  /**
   * Creates an unsaved confirmation dated from the search date, linked to this person, with a
   * placeholder congregation name.
   */
  private DomConfirmation createConfirmation() {
    DomConfirmation result = new DomConfirmation();
    result.setState(2);
    result.setCongregationName(Resources.getGenString("Unknown"));
    result.setEventDate(new Date(getEventDate().getTime()));
    result.setPersonId(getPerson().getId());
    return result;
  }

	private void findConfirmation() {
		// Reset before loading so an unsuccessful lookup yields null rather than a stale record.
		setEvent(null);
		Operation.run(parent, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					// The event date is converted to java.sql.Date from its millisecond value
					// before it is passed to the service.
					ServiceResult<DomConfirmation> confirmationResult = confirmationEditService.loadConfirmationForPerson(new Date(getEventDate().getTime()), getPerson());
					// Service failure becomes an SQLException, caught below, which ends the
					// monitor and reports a load error without aborting exec.
					if (confirmationResult.isFailure()) {
						throw new SQLException(confirmationResult.getError().getMessage(),confirmationResult.getError().getCause());
					}
					setEvent(confirmationResult.getValue());
					p.done();
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				}
			}
		});
	}
}
