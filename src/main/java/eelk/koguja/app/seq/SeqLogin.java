/*
 * Logs the user in and prepares the session. Credentials come from the kuser and kpass system
 * properties or, failing that, from the login dialog. LoadCongsProgress runs under a progress
 * monitor: it logs in through LoginService, checks that the server session supports the newer
 * person search, lists the user's congregations and updates qualification flags, and it stores the
 * session token in the outer sequence. exec then picks a congregation, loads the current user and
 * any profile into the static Configuration fields, sets the congregation on the server session,
 * refreshes the main window buttons and saves the choice. A failed login loops back to the dialog.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgLogin;
import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.DbConfiguration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomConnectionConfiguration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomUser;
import eelk.koguja.lib.service.LoginService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.service.SessionContext;
import eelk.koguja.lib.service.SessionManager;
import eelk.koguja.lib.service.SessionService;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqLogin extends Sequence
{
	/**
	 * Preference key under which the chosen congregation id is stored and read back on the next
	 * login.
	 */
	public static final String
		LOGIN_CONGREGATION = "login.congregation"
		;

	public static final Logger logger = LogManager.getLogger(SeqLogin.class);
	private static final LoginService loginService = new LoginService();

	private DlgLogin dlgLogin;
	/**
	 * Written by LoadCongsProgress.run and read afterwards by exec, so it holds a usable token
	 * only after a successful run.
	 */
	private String sessionToken;

	public SeqLogin(Shell shell)
	{
		super(shell);
	}

	@Override
	protected SeqResult exec()
	{
		// The dialog is created once and reused on every pass of the retry loop.
		if (dlgLogin == null)
			dlgLogin = new DlgLogin(modalParent);

		Properties systemProps = System.getProperties();

		final String user = systemProps.getProperty("kuser");
		final String pass = systemProps.getProperty("kpass");
		final String congr = systemProps.getProperty("kkogid");
		boolean hasCred = false;

		// Both user and password must be non-empty. A congregation property alone never skips the
		// dialog.
		if (user != null && !"".equals(user) && pass != null && !"".equals(pass))
		{
			logger.debug("found creds from parameters.");
			hasCred = true;
		}

		// Each pass creates a fresh LoadCongsProgress, so no result, error or congregation list
		// from an earlier attempt carries into the next.
		while(true)
		{
			LoadCongsProgress loadCongsProgress = new LoadCongsProgress();

			if (hasCred)
			{
				// We have credentials from system property
				loadCongsProgress.setUserName(user);
				loadCongsProgress.setPassword(pass);
			}
			else
			{
				// Open login dialog to get credentials
				int dlgCode = dlgLogin.open();

				if (dlgCode != Window.OK)
					return SeqResult.SeqCancelled;

				// dialog code 22: connection configuration requested instead of login
				if (dlgLogin.dialogCode == DlgLogin.CONNECTION_ID)
				{
					dlgLogin.dialogCode = Window.OK;
					return SeqResult.SeqCompleted;
				}

				// Use credentials from dialog
				loadCongsProgress.setUserName(dlgLogin.getUserName());
				loadCongsProgress.setPassword(dlgLogin.getPassword());
			}

			// Execute loading with progress monitor
			Operation.run(parent, false, loadCongsProgress);

			SeqResult runRes = loadCongsProgress.getResult();

			if (runRes != SeqResult.SeqCompleted)
			{
				// Show error to user
				String errorMessage = loadCongsProgress.getErrorMessage();
				MessageDialog.openError(modalParent.getShell()
					, "Login failed"
					, errorMessage != null && !errorMessage.isEmpty() ? errorMessage : Resources.getErrString("LogIn.Failed")
					);
				// Clearing hasCred makes the next pass open the dialog, so credentials from the
				// properties are tried only once instead of looping on the same failure.
				hasCred = false;
				continue; // on to the login loop
			}

			// With an empty or null list this block is skipped and the loop starts another login pass.
			if (loadCongsProgress.getCongs() != null && loadCongsProgress.getCongs().size() > 0)
			{
				List<DomCongregation> congs = loadCongsProgress.getCongs();
				final int dlgCode = Window.OK;
				// The kkogid property overrides this starting id. Its value must parse as an int,
				// otherwise Integer.parseInt throws NumberFormatException.
				int congId = 130; // default congregation

				// check parameters
				if (congr != null && !congr.isEmpty())
					congId = Integer.parseInt(congr);

				// or use last configuration from preferences
				int lastCongId = congId;

				// lastCongId starts as congId and is replaced by the stored preference only when
				// the key exists.
				if (Preferences.getStore().contains(LOGIN_CONGREGATION))
					lastCongId = Preferences.getStore().getInt(LOGIN_CONGREGATION);

				DomCongregation cong = null;

				try
				{
					// Load congregation using LoginService
					ServiceResult<DomCongregation> congResult;

					// congId is tried first, then lastCongId, each only when it is the id of one of
					// the listed congregations; otherwise the first entry is used as is, with no
					// service call.
					if (isListed(congs, congId))
					{
						congResult = loginService.getCongregation(congId);
					}
					else if (isListed(congs, lastCongId))
					{
						congResult = loginService.getCongregation(lastCongId);
					}
					else
					{
						cong = congs.get(0);
						// Convert to ServiceResult for uniform handling
						congResult = ServiceResult.success(cong);
					}

					// Service failures become SQLException so that one catch block reports every
					// step and ends the sequence as failed.
					if (congResult.isFailure())
						throw new SQLException(congResult.getError().getMessage(), congResult.getError().getCause());

					cong = congResult.getValue();

					// The static fields are filled before the later steps, and setCongregation
					// below reads Configuration.congregation directly.
					Configuration.congregations = congs;
					Configuration.congregation = cong;
					Configuration.sessionToken = sessionToken;

					// Load user using LoginService
					ServiceResult<DomUser> userResult = loginService.getCurrentUser();

					if (userResult.isFailure())
						throw new SQLException(userResult.getError().getMessage(), userResult.getError().getCause());

					Configuration.user = userResult.getValue();

					// Set congregation on server session
					SessionService sessionService = new SessionService();
					sessionService.setCongregation(sessionToken, Configuration.congregation);

					// A user without a linked person gets no profile, and Configuration.profile
					// keeps its previous value.
					if (Configuration.user.getPersonId() != null)
					{
						// Load profile using LoginService
						ServiceResult<DomPerson> profileResult = loginService.getProfile(Configuration.user.getPersonId());

						if (profileResult.isFailure())
							throw new SQLException(profileResult.getError().getMessage(), profileResult.getError().getCause());

						Configuration.profile = profileResult.getValue();
					}

					// Update GUI elements
					DlgMain.instance().getCongButton().update();
					DlgMain.instance().getUserButton().update();

					// Save the chosen congregation for the next login
					Preferences.getStore().setValue(LOGIN_CONGREGATION, cong.getId());
					Preferences.save();

				}
				catch(SQLException ex)
				{
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("LogIn.Failed"));
					// Unlike a failed login, a failure here ends the sequence instead of returning
					// to the dialog.
					return SeqResult.SeqFailed;
				}

				if (dlgCode != Window.OK)
					return SeqResult.SeqCancelled;

				DomCongregation selectedCongregation = Configuration.congregation;
				// Falls back to the congregation held in the server session for this token. It is
				// used only for the log line.
				if (selectedCongregation == null)
				{
					selectedCongregation = SessionManager.instance().getSession(sessionToken)
						.map(SessionContext::getCongregation)
						.orElse(null);
				}
				String selectedCongName = selectedCongregation != null ? selectedCongregation.getName() : "(none)";
				logger.info("Selected Congregation: " + selectedCongName);
				return SeqResult.SeqCompleted;
			}

			// no congs - the session is closed and the dialog asks again, also after credentials
			// from the properties
			new SessionService().closeSession(sessionToken);
			hasCred = false;
		}
	}

	/** Whether the id is that of one of the listed congregations. */
	private static boolean isListed(List<DomCongregation> congs, int id)
	{
		return congs.stream().anyMatch(c -> c.getId() == id);
	}

	/**
	 * Runnable with progress monitor for congregation loading
	 */
	private class LoadCongsProgress implements IRunnableWithProgress
	{
		private String userName;
		private String password;
		private List<DomCongregation> congs;
		private SeqResult result;
		private String errorMessage;

		public void setUserName(String value) { userName = value; }
		public void setPassword(String value) { password = value; }
		public List<DomCongregation> getCongs() { return congs; }
		public SeqResult getResult() { return result; }
		public String getErrorMessage() { return errorMessage; }

		/**
		 * The steps are: create the session, check schema capability, load congregations, update
		 * flags. Any SQLException stops the chain and becomes errorMessage and SeqFailed, which
		 * exec reads after Operation.run.
		 */
		@Override
		public void run(IProgressMonitor p)
		{
			try
			{
				// Establish database connection
				p.beginTask(Resources.getMsgString("LogIn.LogIn"), 2);

				p.subTask(Resources.getMsgString("LogIn.CreateSession"));

				// Create database connection using LoginService
				DomConnectionConfiguration conn = Configuration.connectionConfiguration;
				ServiceResult<String> loginResult = loginService.login(conn, userName, password);

				if (loginResult.isFailure())
					throw new SQLException(loginResult.getError().getMessage(), loginResult.getError().getCause());

				// Store session token
				sessionToken = loginResult.getValue();
				Configuration.sessionToken = sessionToken;

				ServiceResult<DbConfiguration> dbConfigResult = new SessionService().getConnectionConfiguration(sessionToken);
				if (dbConfigResult.isFailure())
					throw new SQLException(dbConfigResult.getError().getMessage(), dbConfigResult.getError().getCause());

				// A session without the newer person search is closed, and its token is cleared
				// both here and in Configuration before failing, so it does not stay current. An
				// error while closing is only logged, so the capability message still reaches the
				// user.
				if (!dbConfigResult.getValue().isPersonSearchV2Available())
				{
					try
					{
						SessionManager.instance().closeSession(sessionToken);
						SessionManager.instance().clearCurrentSession();
					}
					catch (Exception closeEx)
					{
						logger.warn("Failed to close incompatible session after schema capability check", closeEx);
					}
					sessionToken = null;
					Configuration.sessionToken = null;
					throw new SQLException(Resources.getErrString("LogIn.UnsupportedSearchSchema"));
				}

				p.worked(1);

				p.subTask(Resources.getMsgString("LoadingCongregations"));

				// displayable congregation list retrieval
				ServiceResult<List<DomCongregation>> userCongregations = loginService.listMyCongregations();

				if (userCongregations.isFailure())
					throw new SQLException(userCongregations.getError().getMessage(), userCongregations.getError().getCause());

				congs = userCongregations.getValue();
				logger.debug("Loaded {} congregations for user={}",
					congs == null ? 0 : congs.size(), userName);
				// An empty or null list is only logged here. The run still completes, and exec
				// then starts another login pass.
				if (congs == null || congs.isEmpty())
				{
					logger.warn("Login succeeded but no congregations returned. User={}",
						userName);
				}
				p.worked(1);

				// update isFullyQualified flags
				p.subTask(Resources.getMsgString("UpdateIsFullyQualified"));

				ServiceResult<Void> updateResult = loginService.updateIsFullyQualified();

				if (updateResult.isFailure())
					throw new SQLException(updateResult.getError().getMessage(), updateResult.getError().getCause());

				p.worked(1);
				p.done();

				result = SeqResult.SeqCompleted;
			}
			catch(SQLException e)
			{
				p.done();
				// a session opened before a later step failed is closed, so a retry leaves none behind
				new SessionService().closeSession(sessionToken);
				// A missing or empty exception message is replaced by the generic connection error
				// text.
				errorMessage = e.getMessage() != null && !e.getMessage().isEmpty() ? e.getMessage() : Resources.getErrString("LogIn.EstablishDBConnection");
				result = SeqResult.SeqFailed;
			}
		}
	}
}
