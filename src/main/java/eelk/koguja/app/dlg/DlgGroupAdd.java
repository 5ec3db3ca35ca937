/*
 * Shows a dialog that creates a new group. createContents loads the group names into the view
 * under a progress monitor. Selection and text listeners on the view's type combo and name field
 * call checkMandatory, which enables OK only while the mandatory fields are filled. okPressed
 * creates the group through the maintenance service, reloads the congregation's group list into
 * the main window, and then closes the dialog.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VGroupAdd;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.service.GroupMaintenanceService;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Group add dialog.
 *
 */
public class DlgGroupAdd extends OKCancelDialog implements SelectionListener, ModifyListener {
	private static final Logger logger = LogManager.getLogger(DlgGroupAdd.class);
	/**
	 * Both service instances belong to this dialog and are used only inside okPressed's runnable.
	 */
	private final GroupReadService groupReadService = new GroupReadService();
	private final GroupMaintenanceService groupMaintenanceService = new GroupMaintenanceService();

	/** Dialog box minimal width. */
	private static final int MIN_WIDTH = 300;

	/** Dialog box minimal height. */
	private static final int MIN_HEIGHT = 150;

	/** View for group add. */
	private VGroupAdd vwGroupAdd;

	/**
	 * @param parentShell parent shell
	 */
	public DlgGroupAdd(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * @param parent shell provider
	 */
	public DlgGroupAdd(IShellProvider parent) {
		super(parent);
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);
		getShell().setText(Resources.getString("DlgGroupAdd"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		// load group names
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) {
				// The group-name load runs as a task of unknown length, so the monitor shows no
				// fixed amount of work.
				p.beginTask(Resources.getString("Msg.LoadingGroupNames"), IProgressMonitor.UNKNOWN);
				try {
					vwGroupAdd.load(p);
					p.done();
				}
				catch(SQLException e) {
					// A load failure is reported but does not stop the dialog from opening; the
					// view is still refreshed below.
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		vwGroupAdd.refresh();

		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);
		vwGroupAdd = new VGroupAdd(panel);
		vwGroupAdd.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Both listeners call checkMandatory, so the OK button follows every change of group type
		// or name.
		vwGroupAdd.getCmbGroupType().addSelectionListener(this);
		vwGroupAdd.getTxtGroupName().addModifyListener(this);
		return panel;
	}

	@Override
	public void create() {
		super.create();
		// The check runs after super.create() because getButton returns the OK button only after
		// the button bar exists; it starts the dialog with OK disabled while the mandatory fields
		// are empty.
		checkMandatory();
	}

	@Override
	public void okPressed() {
		// save group
		final DomGroup newGroup = vwGroupAdd.getGroup();
		IRunnableWithProgress r = new IRunnableWithProgress () {
			@Override
			public void run(final IProgressMonitor p) {
				try {
					ServiceResult<Integer> createResult = groupMaintenanceService.createGroup(newGroup);
					// A failure, a missing id or an id below 1 is turned into an SQLException. For
					// example, an id of 0 raises "Failed to create group.", and the reload below
					// is skipped.
					if(createResult.isFailure() || createResult.getValue() == null || createResult.getValue() < 1) {
						throw new SQLException(createResult.isFailure() ? createResult.getError().getMessage() : "Failed to create group.");
					}
					// The monitor is ended once the group exists, before the reload.
					p.done();

					// reload data
					ServiceResult<List<DomGroup>> groupsResult = groupReadService.listGroups(Configuration.congregation.getId());
					// A failed reload is raised as an SQLException carrying the service error's
					// message and cause, so it is reported like a failed create.
					if(groupsResult.isFailure()) {
						throw new SQLException(groupsResult.getError().getMessage(), groupsResult.getError().getCause());
					}
					// The main window's group list is replaced with the fresh list and redrawn, so
					// the new group appears there.
					DlgMain.instance().getVMain().setGroups(groupsResult.getValue());
					DlgMain.instance().getVMain().refresh();
				}
				catch(SQLException e) {
					// Errors from both the create and the reload are reported with the save error
					// text.
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Save"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		// The dialog closes after the operation whether the group was created or an error was
		// reported.
		super.okPressed();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// A default selection, such as pressing Enter in the combo, is treated like a normal
		// selection.
		widgetSelected(e);
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		checkMandatory();
	}

	@Override
	public void modifyText(ModifyEvent e) {
		checkMandatory();
	}

	/**
	 * Enable/disable OK button when mandatory data exist/not exist.
	 */
	private void checkMandatory() {
		// The view decides what counts as filled.
		boolean ok = vwGroupAdd.isMandatoryFilled();
		getButton(IDialogConstants.OK_ID).setEnabled(ok);
	}
}
