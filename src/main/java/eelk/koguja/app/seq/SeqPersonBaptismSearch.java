/*
 * Finds or creates the baptism record linked to a person at the event date held by
 * SeqPersonEventSearch. exec first checks write permission for the user's congregation. It then
 * loads any existing baptism inside a progress operation and lets the user choose in
 * DlgSelectEvent between using the found record and creating a new one. The chosen record and its
 * new-or-existing flag are left in the inherited event state for the caller.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.service.BaptismEditService;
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

public class SeqPersonBaptismSearch extends SeqPersonEventSearch<DomBaptism> {
	private static final Logger logger = LogManager.getLogger(SeqPersonBaptismSearch.class);
	private static final BaptismEditService baptismEditService = new BaptismEditService();
	private DlgSelectEvent dlgSelectEvent;


	public SeqPersonBaptismSearch(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {

		// A failed permission check ends the run before any loading or dialog.
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) return SeqResult.SeqFailed;

		// Leaves the event null when nothing was found or the load failed, which turns off the
		// option to use a found event below.
		findBaptism();

		if (dlgSelectEvent == null) {
			dlgSelectEvent = new DlgSelectEvent(modalParent);
		}
		dlgSelectEvent.setCanUseFound(getEvent() != null);
		if (dlgSelectEvent.open() != Window.OK) {
			return SeqResult.SeqCancelled;
		}
		if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
			setEvent(createBaptism());
			setIsNewEvent(true);
		} else {
			// Otherwise the loaded baptism is reused and pointed at this person's id.
			setIsNewEvent(false);
			getEvent().setPersonId(getPerson().getId());
		}

		return SeqResult.SeqCompleted;
	}

  /**
   * Builds an unsaved baptism for this person at the search date, with a placeholder congregation
   * name and the godfather flag off.
   */
  private DomBaptism createBaptism() {
    DomBaptism result = new DomBaptism();
    result.setState(2);
    result.setCongregationName(Resources.getGenString("Unknown"));
    result.setEventDate(new Date(getEventDate().getTime()));
    result.setPersonId(getPerson().getId());
    result.setIsGodFather(false);
    return result;
  }

	private void findBaptism() {
		// Cleared first so a failed load cannot leave an earlier event in place.
		setEvent(null);

		Operation.run(parent, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					ServiceResult<DomBaptism> baptismResult = baptismEditService.loadBaptismForPerson(getEventDate(), getPerson());
					// A failed ServiceResult is rethrown as an SQLException so the catch below
					// closes the monitor and shows the error, instead of the exception leaving the
					// operation.
					if (baptismResult.isFailure()) {
						throw new SQLException(baptismResult.getError().getMessage(),baptismResult.getError().getCause());
					}
					setEvent(baptismResult.getValue());
					p.done();
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				}
			}
		});
	}
}
