/*
 * Finds or creates the wedding record for a person at the event date kept by SeqPersonEventSearch.
 * exec checks write permission for the user's congregation, loads any existing wedding inside a
 * progress operation, and lets the user choose in DlgSelectEvent between that record and a new
 * one. The person's sex decides which side of the wedding they fill: sex 0 maps to the groom, any
 * other value to the bride. A new wedding copies the person's own details and puts placeholders on
 * the partner's side.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSelectEvent;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.WeddingEditService;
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

public class SeqPersonWeddingSearch extends SeqPersonEventSearch<DomWedding> {
	private static final Logger logger = LogManager.getLogger(SeqPersonWeddingSearch.class);
	private static final WeddingEditService weddingEditService = new WeddingEditService();

	private DlgSelectEvent dlgSelectEvent;

	public SeqPersonWeddingSearch(Shell parent) {
		super(parent);
	}

	@Override
	protected SeqResult exec() {

		// The run fails at once if the user may not write for the congregation.
		if (!DbUtil.checkUserCong(IDbUtil.Permission.Write, parent)) return SeqResult.SeqFailed;

		findWedding();

		if (dlgSelectEvent == null) {
			dlgSelectEvent = new DlgSelectEvent(modalParent);
		}
		// Using the found event is allowed only when the lookup returned a wedding.
		dlgSelectEvent.setCanUseFound(getEvent() != null);
		if (dlgSelectEvent.open() != Window.OK) {
			return SeqResult.SeqCancelled;
		}
		if (dlgSelectEvent.getEventResult() == DlgSelectEvent.SelectEventResult.CREATE_NEW) {
			setEvent(createWedding());
			setIsNewEvent(true);
		} else {
			setIsNewEvent(false);
			// Sex 0 links the person as groom; every other value, not just one particular code,
			// links them as bride. Only the id is set on the reused record.
			if (Integer.valueOf(0).equals(getPerson().getSex())) {
				getEvent().setGroomId(getPerson().getId());
			} else {
				getEvent().setBrideId(getPerson().getId());
			}
		}
		return SeqResult.SeqCompleted;
	}

  /**
   * Builds an unsaved wedding at the search date. The person's side copies id, names, birth date
   * and code from the person. The other side gets unknown names and the zero-millisecond epoch
   * date as birth date, and no id or code. Registration and convention-verified flags start false.
   */
  private DomWedding createWedding() {
    // Zero milliseconds is the epoch instant, used here as the partner's placeholder birth date.
    final Date DEFAULT_BIRTHDATE = new Date(0);
    DomWedding result = new DomWedding();

    result.setState(2);
    result.setCongregationName(Resources.getGenString("Unknown"));
    result.setEventDate(new Date(getEventDate().getTime()));
    // Same sex test as in exec, so a created wedding and a reused one put the person on the same
    // side.
    if (Integer.valueOf(0).equals(getPerson().getSex())) {
      result.setGroomId(getPerson().getId());
      result.setGroomFirstName(getPerson().getFirstName());
      result.setGroomLastName(getPerson().getLastName());
      result.setGroomBirthdate(getPerson().getBirthDate());
      result.setGroomCode(getPerson().getCode());

      result.setBrideFirstName(Resources.getGenString("Unknown"));
      result.setBrideLastName(Resources.getGenString("Unknown"));
      result.setBrideBirthdate(DEFAULT_BIRTHDATE);
    } else {
      result.setBrideId(getPerson().getId());
      result.setBrideFirstName(getPerson().getFirstName());
      result.setBrideLastName(getPerson().getLastName());
      result.setBrideBirthdate(getPerson().getBirthDate());
      result.setBrideCode(getPerson().getCode());

      result.setGroomFirstName(Resources.getGenString("Unknown"));
      result.setGroomLastName(Resources.getGenString("Unknown"));
      result.setGroomBirthdate(DEFAULT_BIRTHDATE);
    }
    result.setMarriageIsRegistered(false);
    result.setMarriageConvetionVerified(false);
    return result;
  }

	private void findWedding() {
		// Reset first so a failed or empty lookup leaves the event null.
		setEvent(null);
		Operation.run(parent, true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					ServiceResult<DomWedding> weddingResult = weddingEditService.loadWeddingForPerson(new Date(getEventDate().getTime()), getPerson());
					// A failed result is thrown as an SQLException so the catch below ends the
					// monitor and reports the load error.
					if (weddingResult.isFailure()) {
						throw new SQLException(weddingResult.getError().getMessage(),weddingResult.getError().getCause());
					}
					setEvent(weddingResult.getValue());
					p.done();
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				}
			}
		});
	}
}
