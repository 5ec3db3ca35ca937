/*
 * Shows a dialog for editing one funeral. open() builds the shell early so that load() can fill
 * the view before it is shown. Save goes through okPressed(), which collects the input, may ask
 * for a comment and calls save(). For updates, save() runs a can-save sequence before writing
 * through the view in a progress operation. The report button either saves first, after a
 * confirmation, or just closes when nothing needs saving, and then orders a funeral report. The
 * loadSucceeded and saveSucceeded fields carry the outcome of the runnables back out of
 * Operation.run.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveFuneral;
import eelk.koguja.app.seq.SeqReportFuneralDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VFuneralEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.FuneralResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Funeral edit dialog box.
 *
 */
public class DlgFuneralEdit extends DlgEdit {
	private static final Logger logger = LogManager.getLogger(DlgFuneralEdit.class);

	private static final int MIN_WIDTH = 650;
	private static final int MIN_HEIGHT = 760;
	private static final String FUNERAL_EDIT_WIDTH = "funeral_edit.width";
	private static final String FUNERAL_EDIT_HEIGHT = "funeral_edit.height";
	private static final String FUNERAL_EDIT_X = "funeral_edit.x";
	private static final String FUNERAL_EDIT_Y = "funeral_edit.y";

	/**
	 * Cleared at the start of every load() and set by the load runnable.
	 */
	private boolean loadSucceeded;
	/**
	 * Cleared by save() before writing and set by the save runnable; the report button reads it to
	 * decide whether to order the report.
	 */
	private boolean saveSucceeded;
	/**
	 * Created on the first update save and reused, with the funeral set again before each run.
	 */
	private SeqCanSaveFuneral seqCanSaveFuneral;

	private VFuneralEdit vwFuneralEdit;

	public DlgFuneralEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgFuneralEdit(IShellProvider shellProvider) {
		super(shellProvider);
	}

	/**
	 * @return view
	 */
	public VFuneralEdit getView() {
		return vwFuneralEdit;
	}

	@Override
	public int open() {
		// The view is created in createDialogArea, so the shell must exist before load(); it is
		// built again if the view was disposed.
		if(getView() == null || getView().isDisposed()) {
			create();
		}
		// A failed load returns CANCEL and never shows the dialog.
		return load() ? super.open() : closeAfterFailedLoad();
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);
		getShell().setText(Resources.getString("DlgFuneralEdit"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		IPreferenceStore store = Preferences.getStore();
		// Size and location are each restored only when both keys of their pair exist.
		if(store.contains(FUNERAL_EDIT_WIDTH) && store.contains(FUNERAL_EDIT_HEIGHT)) {
			getShell().setSize(store.getInt(FUNERAL_EDIT_WIDTH), store.getInt(FUNERAL_EDIT_HEIGHT));
		}
		if(store.contains(FUNERAL_EDIT_X) && store.contains(FUNERAL_EDIT_Y)) {
			getShell().setLocation(store.getInt(FUNERAL_EDIT_X), store.getInt(FUNERAL_EDIT_Y));
		}
		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);

		vwFuneralEdit = new VFuneralEdit(panel);
        vwFuneralEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		// report button, YES_ID
		createButton(parent, IDialogConstants.YES_ID, Resources.getString("DlgFuneralEdit.btnReport"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}

	@Override
	protected void savePreferences() {
		super.savePreferences();
		IPreferenceStore store = Preferences.getStore();
		// These keys are the ones createContents reads back on the next opening.
		store.setValue(FUNERAL_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(FUNERAL_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(FUNERAL_EDIT_X, getShell().getLocation().x);
		store.setValue(FUNERAL_EDIT_Y, getShell().getLocation().y);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		if(buttonId == IDialogConstants.YES_ID) {
			// The report is considered only when the view's input collects without error.
			if(vwFuneralEdit.collect()) {
				boolean nochanges = false;
				// A new funeral, or an update where the view asks for a comment, counts as having
				// changes that must be saved before reporting.
				if((vwFuneralEdit.getMode().equals(ISave.SaveMode.SaveAdd))
						|| (vwFuneralEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwFuneralEdit.askCommentOnSave())) {
					// When the user declines the confirmation, okPressed is not called and the
					// dialog stays open.
					if(GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save")) {
						okPressed();
					}
				}
				else {
					// The parent's okPressed is called directly, which skips the comment and the
					// database write in this class's okPressed.
					super.okPressed(); // no changes in record, just close dialog
					nochanges = true;
				}
				// For example, an unchanged update sets nochanges and always gets a report, while
				// a new funeral gets one only when its save succeeded.
				if(saveSucceeded || nochanges) {
					// order report
					List<Result> results = new ArrayList<Result>();
					// The report receives a one-element list wrapping the current funeral and is
					// parented to the main window's shell.
					results.add(new FuneralResult(getView().getFuneral()));
					Sequence.execSequence(new SeqReportFuneralDetails(DlgMain.instance().getShell(), results, false));
				}
			}
		}
	}

	@Override
	protected void okPressed() {
		// When collect() fails nothing happens and the dialog stays open.
		if(getView().collect()) {
			DlgComment dlg = new DlgComment(this);
			boolean save;
			// Cancelling the comment dialog abandons the save and keeps the edit dialog open; an
			// accepted comment is stored on the funeral before writing.
			if(getView().askCommentOnSave()) {
				if(dlg.open() == Window.OK) {
					getView().getFuneral().setModifiedComment(dlg.getCommentText());
					save = true;
				}
				else {
					save = false;
				}
			}
			else {
				save = true;
			}
			// save() runs only when the comment step allowed it, and the dialog closes only when
			// save() returns true.
			if(save && save()) {
				super.okPressed();
			}
		}
	}

	private boolean load() {
		// Reset here so that a result left over from an earlier open cannot let a failed load
		// through.
		loadSucceeded = false;
		IRunnableWithProgress loadFuneral = new IRunnableWithProgress () {
            @Override
			public void run(final IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					getView().load(p);
					loadSucceeded = true;
				}
				catch(SQLException ex) {
					// The monitor is ended before the error dialog is shown, and the false result
					// makes open() return CANCEL.
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
					loadSucceeded = false;
				}
				catch(ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					loadSucceeded = false;
				}
            }
		};
		Operation.run(getShell(), true, loadFuneral);
		// The view is refreshed whatever the load result was.
		getView().refresh();
		return loadSucceeded;
	}

	private boolean save() {
		// run save sequences

		// SeqCanSaveFuneral
		if(getView().getMode() == ISave.SaveMode.SaveUpdate) {
			if(seqCanSaveFuneral == null) {
				seqCanSaveFuneral = new SeqCanSaveFuneral(getShell());
			}
			seqCanSaveFuneral.setObject(getView().getFuneral());
			Sequence.execSequence(seqCanSaveFuneral);
			if(seqCanSaveFuneral.getSaveAction() != SeqCanSave.SaveAction.Save) {
				// Skip returns true without writing, so the dialog closes; any other action that
				// is not Save returns false and keeps it open.
				return seqCanSaveFuneral.getSaveAction() == SeqCanSave.SaveAction.Skip;
			}
		}
		// Cleared before the write starts, so a write that ends without a result counts as failed and
		// orders no report; the runnable's result then replaces this value.
		saveSucceeded = false;

		IRunnableWithProgress saveFuneral = new IRunnableWithProgress () {
            @Override
			public void run(final IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					// The view returns its own success flag, so a false result without an
					// exception also keeps the dialog open.
					saveSucceeded = getView().save(p);
				}
				catch(SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					saveSucceeded = false;
				}
            }
		};
		Operation.run(getShell(), true, saveFuneral);
		return saveSucceeded;
	}
}
