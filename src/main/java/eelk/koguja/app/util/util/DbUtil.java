/*
 * Runs the logged-in user's authorization checks and the document-number lookup through service
 * objects, turning their ServiceResult values into booleans, dialogs and exceptions. Each check
 * method wraps one AuthorizationService call in a runnable handed to Operation.run with a progress
 * monitor; inside it, applyResult records the result's error in the shared lastError and a static
 * flag stores the outcome. After Operation.run returns, showLastError reports and clears any
 * recorded error, and the method then shows an information dialog if the flag is false. All state
 * is static and shared by every caller, so the flags and lastError hold only the latest call's
 * values.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.service.AuthorizationService;
import eelk.koguja.lib.service.DocumentNumberService;
import eelk.koguja.lib.service.ServiceError;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class DbUtil implements IDbUtil {
	private static final Logger logger = LogManager.getLogger(DbUtil.class);
	/**
	 * One shared service instance of each kind serves every static method here.
	 */
	private static final AuthorizationService authorizationService = new AuthorizationService();
	private static final DocumentNumberService documentNumberService = new DocumentNumberService();

	/**
	 * Each of these flags holds the outcome of the most recent run of the matching method; the
	 * runnable writes it, the method reads it after Operation.run returns, and every call
	 * overwrites it.
	 */
	private static boolean isSuperuser;
	private static boolean checkUserCong;
	private static boolean checkUserPerson;
	private static boolean checkUserBaptism;
	private static boolean checkUserConfirmation;
	private static boolean checkUserWedding;
	private static boolean checkUserFuneral;
	private static boolean checkUserDonation;

	/**
	 * Error from the latest applyResult call, kept until showLastError reports it; null means
	 * there is nothing to report.
	 */
	private static ServiceError lastError;

	/**
	 * Checks whether the logged-in user may manage addresses
	 * (see {@link AuthorizationService#canManageAddresses()}) and otherwise shows an information dialog.
	 *
	 * @param shell the parent shell
	 *
	 * @return true if the user may manage addresses
	 */
	public static boolean canManageAddresses(final Shell shell) {
		// A one-element array lets the lambda write the answer, since a captured local must be
		// effectively final.
		boolean[] allowed = {false};
		Operation.run(shell, true, m -> {
			// The task length is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate
			// progress.
			m.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
			ServiceResult<Boolean> result = authorizationService.canManageAddresses();
			applyResult(result, Boolean.FALSE);
			// Both conditions must hold: a failed result, or a successful one whose value is null
			// or false, counts as not allowed.
			allowed[0] = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
			m.done();
		});
		// Errors are reported before the denial dialog, so a failed lookup shows the error and
		// then the restriction notice.
		showLastError();
		if (!allowed[0]) {
			MessageDialog.openInformation(shell, Resources.getInfoMsgTitle(), Resources.getErrString("RestrictedOperation"));
		}
		return allowed[0];
	}

	/**
	 * Überprüft, ob der aktuelle Benutzer Superuser ist, und zeigt andernfalls einen Dialog mit einem Hinweis an.
	 *
	 * @return true, wenn der Benutzer Superuser ist
	*/
	public static boolean isSuperuser(final Shell shell) {
		// Delegates with isErrorRaised set, so a non-superuser always gets the restriction dialog.
		return isSuperuser(shell, true);
	}

	/**
	 * Checks whether the currently logged in user is a superuser
	 *
	 * @param shell
	 *            the shell of the parent object
	 * @param isErrorRaised
	 *            if "true", when the logged in user is no superuser, a popup is opened to that effect
	 * @return "true", if the currently logged in user is a superuser
	*/
	public static boolean isSuperuser(final Shell shell, boolean isErrorRaised) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("CreatingObject"), IProgressMonitor.UNKNOWN);
				ServiceResult<Boolean> result = authorizationService.isSuperuser();
				applyResult(result, Boolean.FALSE);
				// The answer is kept in the static isSuperuser field rather than in a local, so
				// the next call overwrites it.
				isSuperuser = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();

		// With isErrorRaised false the method only answers, letting callers probe superuser status
		// without a dialog.
		if (!isSuperuser && isErrorRaised)
			MessageDialog.openInformation(shell, Resources.getInfoMsgTitle(), Resources.getErrString("RestrictedOperation"));

		// Returning the static field means the same value stays readable until the next
		// isSuperuser call replaces it.
		return isSuperuser;
	}

	/**
	 * Überprüft, ob der aktuelle Benutzer eine gemeindespezifische Aktion durchführen darf, und öffnet bei ungenügenden Berechtigungen einen Dialog mit entsprechendem Hinweis.
	 *
	 * @param perm Berechtigungsmodus (nur lesen, nur schreiben etc)
	 * @param shell Übergeordnete Shell, für die bei fehlender Berechtigung ein Hinweis geöffnet wird
	 *
	 * @return true, wenn der Benutzer die Berechtigung hat
	*/
	public static boolean checkUserCong(final Permission perm, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.CongregationAccess"), IProgressMonitor.UNKNOWN);
				ServiceResult<Boolean> result = authorizationService.checkUserCong(perm);
				applyResult(result, Boolean.FALSE);
				// As in the other checks, only a successful result whose value is Boolean.TRUE
				// grants access.
				checkUserCong = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();
		if (!checkUserCong) {
			String msgKey = "";

			// The message key combines the denied permission with the object kind; e.g.
			// Permission.Write here selects Err.NoWriteAccess.Congregation.
			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Congregation";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Congregation";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Congregation";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Congregation";

			GuiUtil.informationDialog(shell, msgKey);
		}

		// The boolean returned is the same one that just decided whether the dialog was shown.
		return checkUserCong;
	}

	/**
	 * Checks whether the currently logged in user is permitted to do the specified action under the specified person object and otherwise opens a popup with a respective message.
	 *
	 * @param perm
	 *            permission mode (read only, write only etc)
	 * @param personId
	 *            the id of the person to check
	 * @param shell
	 *            the shell of the relevant parent object to which a popup possibly is opened
	 * @return "true", if the currently logged in user is permitted to establish the specified action under the specified person object
	*/
	public static boolean checkUserPerson(final Permission perm, final int personId, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.PersonAccess"), IProgressMonitor.UNKNOWN);
				ServiceResult<Boolean> result = authorizationService.checkUserPerson(perm, personId);
				applyResult(result, Boolean.FALSE);
				// The person id is passed unchanged to the service; no range check is made here.
				checkUserPerson = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		// showLastError runs before the flag is inspected, so one call can show both a service
		// error and the no-access dialog.
		showLastError();
		if (!checkUserPerson) {
			String msgKey = "";

			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Person";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Person";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Person";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Person";

			GuiUtil.informationDialog(shell, msgKey);
		}

		return checkUserPerson;
	}

	/**
	 * Checks whether the currently logged in user is permitted to do the specified action under the specified baptism object and otherwise opens a popup with a respective message.
	 *
	 * @param perm
	 *            permission mode (read only, write only etc)
	 * @param baptismId
	 *            the id of the baptism to check
	 * @param shell
	 *            the shell of the relevant parent object to which a popup possibly is opened
	 * @return "true", if the currently logged in user is permitted to establish the specified action under the specified baptism object
	*/
	public static boolean checkUserBaptism(final Permission perm, final int baptismId, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.BaptismAccess"), IProgressMonitor.UNKNOWN);
				// Same pattern as checkUserPerson; only the service call, the progress key and the
				// message keys differ.
				ServiceResult<Boolean> result = authorizationService.checkUserBaptism(perm, baptismId);
				applyResult(result, Boolean.FALSE);
				checkUserBaptism = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();
		if (!checkUserBaptism) {
			String msgKey = "";

			// Only the four listed Permission values choose a message key, and the dialog is
			// opened after the chain in every case.
			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Baptism";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Baptism";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Baptism";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Baptism";

			GuiUtil.informationDialog(shell, msgKey);
		}

		return checkUserBaptism;
	}

	/**
	 * Checks whether the currently logged in user is permitted to do the specified action under the specified confirmation object and otherwise opens a popup with a respective message.
	 *
	 * @param perm
	 *            permission mode (read only, write only etc)
	 * @param confId
	 *            the id of the confirmation to check
	 * @param shell
	 *            the shell of the relevant parent object to which a popup possibly is opened
	 * @return "true", if the currently logged in user is permitted to establish the specified action under the specified confirmation object
	*/
	public static boolean checkUserConfirmation(final Permission perm, final int confId, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.ConfirmationAccess"), IProgressMonitor.UNKNOWN);
				// The confirmation id goes to the service as confId, and the static
				// checkUserConfirmation flag keeps the answer for the read below.
				ServiceResult<Boolean> result = authorizationService.checkUserConfirmation(perm, confId);
				applyResult(result, Boolean.FALSE);
				checkUserConfirmation = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();
		if (!checkUserConfirmation) {
			String msgKey = "";

			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Confirmation";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Confirmation";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Confirmation";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Confirmation";

			GuiUtil.informationDialog(shell, msgKey);
		}

		return checkUserConfirmation;
	}

	/**
	 * Checks whether the currently logged in user is permitted to do the specified action under the specified wedding object and otherwise opens a popup with a respective message.
	 *
	 * @param perm
	 *            permission mode (read only, write only etc)
	 * @param weddingId
	 *            the id of the wedding to check
	 * @param shell
	 *            the shell of the relevant parent object to which a popup possibly is opened
	 * @return "true", if the currently logged in user is permitted to establish the specified action under the specified wedding object
	*/
	public static boolean checkUserWedding(final Permission perm, final int weddingId, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.WeddingAccess"), IProgressMonitor.UNKNOWN);
				ServiceResult<Boolean> result = authorizationService.checkUserWedding(perm, weddingId);
				applyResult(result, Boolean.FALSE);
				checkUserWedding = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();
		// A denial caused by a failed lookup and a genuine denial both reach this branch, since
		// the flag is false in either case.
		if (!checkUserWedding) {
			String msgKey = "";

			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Wedding";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Wedding";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Wedding";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Wedding";

			GuiUtil.informationDialog(shell, msgKey);
		}

		return checkUserWedding;
	}

	/**
	 * Checks whether the currently logged in user is permitted to do the specified action under the specified funeral entity and otherwise opens a popup with a respective message.
	 *
	 * @param perm
	 *            permission mode (read only, write only etc)
	 * @param funeralId
	 *            the id of the funeral to check
	 * @param shell
	 *            the shell of the relevant parent object to which a popup possibly is opened
	 * @return "true", if the currently logged in user is permitted to establish the specified action under the specified funeral entity
	*/
	public static boolean checkUserFuneral(final Permission perm, final int funeralId, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.FuneralAccess"), IProgressMonitor.UNKNOWN);
				ServiceResult<Boolean> result = authorizationService.checkUserFuneral(perm, funeralId);
				applyResult(result, Boolean.FALSE);
				// Written inside the runnable and read after Operation.run, so the method depends
				// on the runnable having finished by then.
				checkUserFuneral = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();
		if (!checkUserFuneral) {
			String msgKey = "";

			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Funeral";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Funeral";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Funeral";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Funeral";

			GuiUtil.informationDialog(shell, msgKey);
		}

		return checkUserFuneral;
	}

	/**
	 * Checks whether the currently logged in user is permitted to do the specified action under the specified donation object and otherwise opens a popup with a respective message.
	 *
	 * @param perm
	 *            permission mode (read only, write only etc)
	 * @param donId
	 *            the id of the donation to check
	 * @param shell
	 *            the shell of the relevant parent object to which a popup possibly is opened
	 * @return "true", if the currently logged in user is permitted to establish the specified action under the specified donation object
	*/
	public static boolean checkUserDonation(final Permission perm, final int donId, final Shell shell) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			public void run(final IProgressMonitor m) {
				m.beginTask(Resources.getMsgString("Load.DonationAccess"), IProgressMonitor.UNKNOWN);
				ServiceResult<Boolean> result = authorizationService.checkUserDonation(perm, donId);
				applyResult(result, Boolean.FALSE);
				checkUserDonation = result.isSuccess() && Boolean.TRUE.equals(result.getValue());
				m.done();
			}
		};

		Operation.run(shell, true, r);
		showLastError();
		// Any refusal here ends in exactly one denial dialog, which follows any error report.
		if (!checkUserDonation) {
			String msgKey = "";

			if (perm == Permission.Read)
				msgKey = "Err.NoReadAccess.Donation";
			else if (perm == Permission.Write)
				msgKey = "Err.NoWriteAccess.Donation";
			else if (perm == Permission.Delete)
				msgKey = "Err.NoDeleteAccess.Donation";
			else if (perm == Permission.Admin)
				msgKey = "Err.NoAdminAccess.Donation";

			GuiUtil.informationDialog(shell, msgKey);
		}

		return checkUserDonation;
	}

	/**
	 * Provides the next suggested document number based on the previous document number
	 *
	 * @param sPrev
	 *            the previous document number
	 *
	 * @return the next suggested document number as described above
	*/
	public static String getNextDocNr(final String sPrev) throws SQLException {
		// The service answer leads to one of three outcomes: a successful result returns its
		// value, and every other case ends in an SQLException.
		ServiceResult<String> result = documentNumberService.getNextDocNr(sPrev);
		if (result != null && result.isSuccess())
			return result.getValue();

		// A null result carries no error, so the generic message below is used with no cause.
		ServiceError error = result == null ? null : result.getError();
		// An SQLException cause is rethrown as it is, keeping its SQL state and vendor code for
		// the caller.
		if (error != null && error.getCause() instanceof SQLException)
			throw (SQLException) error.getCause();

		// Otherwise the error message and any cause it carries are wrapped; e.g. an error with
		// message M and an IOException cause becomes SQLException(M) with that IOException as its
		// cause.
		throw new SQLException(error == null ? "Loading next document number failed." : error.getMessage(),
				error == null ? null : error.getCause());
	}

	/**
	 * Must run before the matching showLastError; it only stores the error and never shows
	 * anything itself.
	 */
	private static <T> void applyResult(final ServiceResult<T> result, final T fallbackValue) {
		// A null result is recorded as an infrastructure error, so showLastError still reports
		// something.
		if (result == null) {
			lastError = ServiceError.infrastructure("Database operation failed: empty service result.");
			return;
		}
		// Assigning the result's error even when it is null clears any earlier value, so lastError
		// reflects this call only.
		lastError = result.getError();
	}

	private static void showLastError() {
		if (lastError == null)
			return;

		// The handler needs a Throwable, so an error without a cause is wrapped in a
		// RuntimeException carrying its message.
		Throwable cause = lastError.getCause() == null ? new RuntimeException(lastError.getMessage()) : lastError.getCause();
		SwtExceptionHandler.instance().Ex(cause, logger, lastError.getMessage());
		// Clearing after reporting means each error is shown once, and a later check that succeeds
		// reports nothing.
		lastError = null;
	}
}
