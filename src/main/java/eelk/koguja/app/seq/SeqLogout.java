/*
 * Ends the user's session. After an optional confirmation, a progress runnable closes the server
 * session for Configuration.sessionToken and records the outcome in seqResult, which exec reads
 * once Operation.run returns. Only a completed close leads to the main window cleanup. A failed
 * close is reported and leaves the UI as it was, and a declined confirmation returns cancelled
 * without contacting the server.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VMain;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.SessionService;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Sequence for logging out from the Koguja system.
 *
 * <p>This sequence performs the following operations:</p>
 * <ol>
 *   <li>Optionally displays a confirmation dialog to the user</li>
 *   <li>Closes the server-side session via SessionService</li>
 *   <li>Clears all search results</li>
 *   <li>Closes all open preview tabs</li>
 *   <li>Updates the application title</li>
 * </ol>
 *
 * <p>The confirmation dialog only appears when the {@code confirm}
 * parameter is {@code true}.</p>
 *
 * <p>The server-side session is closed using the session token
 * from {@link eelk.koguja.lib.Configuration#sessionToken}.</p>
 *
 * <h2>UI State Cleanup</h2>
 *
 * <p>After successful logout, the following UI components are updated:</p>
 * <ul>
 *   <li>Main window title is updated</li>
 *   <li>All search result entries are removed</li>
 *   <li>All preview tabs are closed</li>
 *   <li>Status line is cleared</li>
 *   <li>User and congregation buttons are refreshed</li>
 * </ul>
 *
 * @see SeqLogin
 * @see eelk.koguja.lib.service.SessionService#closeSession(String)
 * @see Sequence
 */
public class SeqLogout extends Sequence
{
	public static final Logger logger = LogManager.getLogger(SeqLogout.class);

	/**
	 * Assigned either by the runnable or by the cancel branch. exec returns it, so each path must
	 * set it before the final check.
	 */
	private SeqResult seqResult;
	private final boolean confirm;

	/**
	 * Creates a new logout sequence.
	 *
	 * @param parent the parent shell for dialogs
	 * @param confirm if {@code true}, shows a confirmation dialog before logout
	 */
	public SeqLogout(Shell parent, boolean confirm)
	{
		super(parent);
		this.confirm = confirm;
	}

	@Override
	protected SeqResult exec()
	{
		boolean doLogout = true;

		if (confirm)
			doLogout = GuiUtil.confirmationDialog(parent, "Msg.ConfirmLogout");

		if (doLogout)
		{
			IRunnableWithProgress r = new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor p)
				{
					p.beginTask(Resources.getMsgString("Logout"), IProgressMonitor.UNKNOWN);
					ServiceResult<Void> closeResult = new SessionService().closeSession(Configuration.sessionToken);
					if (closeResult.isSuccess())
						seqResult = SeqResult.SeqCompleted;
					else
					{
						seqResult = SeqResult.SeqFailed;
						// The service error message is wrapped in a RuntimeException so the shared
						// handler can log it and show it under the logout error text.
						SwtExceptionHandler.instance().Ex(new RuntimeException("Failed to close session: " + closeResult.getError().getMessage()), logger, Resources.getErrString("Logout"));
					}
					p.done();
				}
			};

			Operation.run(parent, false, r);
		}
		else
		{
			seqResult = SeqResult.SeqCancelled;
		}

		// Failed and cancelled results skip this block, so results, preview tabs, title and
		// buttons stay unchanged.
		if (seqResult == SeqResult.SeqCompleted)
		{
			DlgMain dlgMain = DlgMain.instance();
			VMain vMain = dlgMain.getVMain();

			dlgMain.updateTitle();
			vMain.getResultComposite().clearAllResults();
			vMain.getPreviewComposite().closeAllTabs();

			dlgMain.setStatusLineMessage("");
			dlgMain.updateTitle();
			dlgMain.getUserButton().update();
			dlgMain.getCongButton().update();
		}

		return seqResult;
	}
}
