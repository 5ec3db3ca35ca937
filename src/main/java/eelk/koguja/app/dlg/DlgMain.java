/*
 * The program's main window, one for the whole program: the menus (login, logout, exit; new
 * person, address administration, new group), the tool bar with the user and congregation
 * buttons, the main view and the status line. The title shows the program, the congregation and
 * the user.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.seq.SeqLogin;
import eelk.koguja.app.seq.SeqLogout;
import eelk.koguja.app.seq.SeqNewPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.view.VMain;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgMain extends ApplicationWindow {
	private static final Logger logger = LogManager.getLogger(DlgMain.class);
	/**
	 * instance() creates this on its first call without synchronization, and the rest of the
	 * program reaches the main window through it.
	 */
	private static DlgMain instance;

	private final UserButton userButton = new UserButton();
	private final CongButton congButton = new CongButton();
	private VMain vMain;

	private DlgMain() {
		// The window has no parent shell, so it is top level. The menu bar, tool bar and status
		// line must be requested here, before the shell is created, so that ApplicationWindow
		// builds them.
		super(null);
		addMenuBar();
		addToolBar(SWT.FLAT | SWT.RIGHT);
		addStatusLine();
	}

	public static DlgMain instance() {
		if (instance == null)
			instance = new DlgMain();
		return instance;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setSize(1200, 800);
		shell.setText(Resources.getString("DlgMain"));
	}

	@Override
	protected MenuManager createMenuManager() {
		MenuManager bar = new MenuManager();
		MenuManager program = new MenuManager(Resources.getString("DlgMain.menuProgram"));
		program.add(action("DlgMain.login", this::login));
		program.add(action("DlgMain.logout", this::logout));
		program.add(new Separator());
		// Exit closes the window. Its disposed shell ends Main's event loop, which then closes the
		// session.
		program.add(action("DlgMain.exit", this::close));
		MenuManager register = new MenuManager(Resources.getString("DlgMain.menuRegister"));
		register.add(action("DlgMain.newPerson", this::newPerson));
		register.add(action("DlgMain.addressAdmin", () -> {
			// Address administration opens only when DbUtil.canManageAddresses allows it for this
			// shell.
			if (DbUtil.canManageAddresses(getShell()))
				new DlgAddressAdmin(getShell()).open();
		}));
		register.add(action("DlgMain.newGroup", () -> new DlgGroupAdd(getShell()).open()));
		bar.add(program);
		bar.add(register);
		return bar;
	}

	@Override
	protected ToolBarManager createToolBarManager(int style) {
		ToolBarManager tb = new ToolBarManager(style);
		tb.add(userButton);
		tb.add(congButton);
		return tb;
	}

	@Override
	protected Control createContents(Composite parent) {
		vMain = new VMain(parent);
		// The buttons get their text from the current Configuration here. Later changes show only
		// when update() is called again.
		userButton.update();
		congButton.update();
		return vMain;
	}

	public VMain getVMain() { return vMain; }
	public UserButton getUserButton() { return userButton; }
	public CongButton getCongButton() { return congButton; }

	public void updateTitle() {
		// With a congregation named X and the login Y, the title reads as the DlgMain text
		// followed by " - X - Y". Each part is left out while its value is null.
		StringBuilder title = new StringBuilder(Resources.getString("DlgMain"));
		if (Configuration.congregation != null)
			title.append(" - ").append(Configuration.congregation.getName());
		if (Configuration.user != null)
			title.append(" - ").append(Configuration.user.getLogin());
		getShell().setText(title.toString());
	}

	public void setStatusLineMessage(String message) {
		setStatus(message);
	}

	/**
	 * Logs in, asking for the connection settings and trying again when the login dialog asks for
	 * them; then shows the user, the congregation and its groups. A session open before is closed
	 * first.
	 */
	public void login() {
		// A session that is already open is logged out first, with false given to SeqLogout where
		// the menu logout gives true.
		if (Configuration.sessionToken != null)
			Sequence.execSequence(new SeqLogout(getShell(), false));
		SeqLogin seq = new SeqLogin(getShell());
		// Each round runs the login sequence, and if it completes without a session token, the
		// connection dialog is shown and the login is tried again. The loop stops once a token
		// exists, when the sequence does not complete, or when the connection dialog is not closed
		// with OK.
		while (Sequence.execSequence(seq) == SeqResult.SeqCompleted && Configuration.sessionToken == null) {
			if (new DlgConnection(getShell()).open() != Window.OK)
				break;
		}
		// The title is updated even after a failed login, so it shows whatever Configuration now
		// holds.
		updateTitle();
		if (Configuration.sessionToken == null)
			return;
		// Whenever a token exists, Configuration.congregation is expected to be set, because its
		// id selects the groups read here.
		ServiceResult<List<DomGroup>> groups = new GroupReadService().listGroups(Configuration.congregation.getId());
		// On failure the error is shown and the view is refreshed without new groups being set.
		if (groups.isFailure())
			ServiceErrorPresenter.show(groups.getError(), logger, "Load");
		else
			vMain.setGroups(groups.getValue());
		vMain.refresh();
	}

	private void logout() {
		// The groups are cleared only when the logout sequence completed; otherwise the view is
		// left as it was.
		if (Sequence.execSequence(new SeqLogout(getShell(), true)) == SeqResult.SeqCompleted) {
			vMain.setGroups(null);
			vMain.refresh();
		}
	}

	private void newPerson() {
		SeqNewPerson seq = new SeqNewPerson(getShell());
		// The sequence fills this same DomPerson object, so after completion its id is read from
		// it and added to the preview.
		seq.mPerson = new DomPerson();
		if (Sequence.execSequence(seq) == SeqResult.SeqCompleted)
			vMain.getPreviewComposite().addPerson(seq.mPerson.getId());
	}

	/**
	 * Wraps a Runnable in an Action labelled from the resource key, so no menu entry needs its own
	 * Action subclass.
	 */
	private static Action action(String key, Runnable run) {
		return new Action(Resources.getString(key)) {
			@Override
			public void run() {
				run.run();
			}
		};
	}

	/** Shows the logged-in user; pressing it logs in or out. */
	public class UserButton extends Action {
		public void update() {
			// Shows the login of the current user, or the not-logged-in text when no user is set.
			setText(Configuration.user == null ? Resources.getString("DlgMain.notLoggedIn") : Configuration.user.getLogin());
		}

		@Override
		public void run() {
			// The choice depends on the session token: without one it logs in, and with one it
			// logs out.
			if (Configuration.sessionToken == null)
				login();
			else
				logout();
		}
	}

	/** Shows the chosen congregation. */
	public static class CongButton extends Action {
		public void update() {
			// Shows a dash when no congregation is chosen.
			setText(Configuration.congregation == null ? "-" : Configuration.congregation.getName());
		}
	}
}
