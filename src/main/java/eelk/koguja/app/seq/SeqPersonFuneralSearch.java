/*
 * Finds or creates the funeral record for a person at the event date kept by SeqPersonEventSearch.
 * exec checks write permission for the user's congregation and loads any existing funeral inside a
 * progress operation. DlgSelectEvent then offers either to use that record or to create a fresh
 * one. A fresh one takes the person's death date and fills the other required fields with
 * placeholders. The chosen record and its new flag are left in the inherited event state.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.service.FuneralEditService;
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

public class SeqPersonFuneralSearch extends SeqPersonEventSearch<DomFuneral> {
	private static final Logger logger = LogManager.getLogger(SeqPersonFuneralSearch.class);
	private static final FuneralEditService funeralEditService = new FuneralEditService();

	private DlgSelectEvent dlgSelectEvent;

	public SeqPersonFuneralSearch(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {
		// Lacking write permission makes the sequence fail before anything is loaded.
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) return SeqResult.SeqFailed;

		findFuneral();

		if (dlgSelectEvent == null) {
			dlgSelectEvent = new DlgSelectEvent(modalParent);
		}
		// The found funeral can be chosen only when the lookup returned one.
		dlgSelectEvent.setCanUseFound(getEvent() != null);
		if (dlgSelectEvent.open() != Window.OK) {
			return SeqResult.SeqCancelled;
		}
		if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
			setEvent(createFuneral());
			setIsNewEvent(true);
		} else {
			// Reusing the found funeral just relinks it to this person's id.
			setIsNewEvent(false);
			getEvent().setPersonId(getPerson().getId());
		}
		return SeqResult.SeqCompleted;
	}

	/**
	 * Builds an unsaved funeral for this person at the search date. The death date is copied from
	 * the person, while congregation, death place and certificate number get the localized unknown
	 * text. Burial permission and reburial start false.
	 */
	private DomFuneral createFuneral() {
		DomFuneral result = new DomFuneral();

		result.setState(2);
		result.setCongregationName(Resources.getGenString("Unknown"));
		result.setEventDate(new Date(getEventDate().getTime()));
		result.setPersonId(getPerson().getId());
		result.setDeathDate(getPerson().getDeathDate());
		result.setDeathPlace(Resources.getGenString("Unknown"));
		result.setDeathCertNo(Resources.getGenString("Unknown"));
		result.setBurialPermission(false);
		result.setIsReburial(false);

		return result;
	}

	private void findFuneral() {
		// Cleared first so that a missing or failed lookup leaves no earlier funeral behind.
		setEvent(null);
		Operation.run(parent, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					ServiceResult<DomFuneral> funeralResult = funeralEditService.loadFuneralForPerson(getEventDate(), getPerson());
					// Converting a failed result into an SQLException routes it to the catch
					// below, which closes the monitor and shows the load error.
					if (funeralResult.isFailure()) {
						throw new SQLException(funeralResult.getError().getMessage(),funeralResult.getError().getCause());
					}
					setEvent(funeralResult.getValue());
					p.done();
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				}
			}
		});
	}
}
