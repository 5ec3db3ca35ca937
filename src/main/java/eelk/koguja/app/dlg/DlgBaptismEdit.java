/*
 * Edits a baptism record in a dialog with Save, report and Cancel buttons, and keeps the window's
 * size and position in the preference store between sessions. open creates the widgets when the
 * VBaptismEdit view is missing or disposed, loads the view under a progress monitor, and shows the
 * dialog only if loading succeeded. okPressed collects the input, optionally asks for a
 * modification comment through DlgComment, and calls save. For updates, save first runs the
 * SeqCanSaveBaptism sequence, then writes through the view. The report button reuses the same save
 * path and then runs SeqReportBaptismDetails for the current baptism.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveBaptism;
import eelk.koguja.app.seq.SeqReportBaptismDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VBaptismEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.BaptismResult;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgBaptismEdit extends DlgEdit {

	private  static final Logger logger = LogManager.getLogger(DlgBaptismEdit.class);
	
	// SWT
	private static final int MIN_WIDTH = 730;
	/**
	 * The dialog can never be resized below 730 x 760 pixels, even when a smaller size was stored
	 * earlier.
	 */
	private static final int MIN_HEIGHT = 760;
	/**
	 * These four preference keys are read back in createContents and written in savePreferences,
	 * so both places must use the same names.
	 */
	private static final String BAPTISM_EDIT_WIDTH = "baptism_edit.width";
	private static final String BAPTISM_EDIT_HEIGHT = "baptism_edit.height";	
	private static final String BAPTISM_EDIT_X = "baptism_edit.x";
	private static final String BAPTISM_EDIT_Y = "baptism_edit.y";

	private boolean loadSucceeded;
	/**
	 * buttonPressed also reads this flag after calling okPressed, to decide whether to print the
	 * report.
	 */
	private boolean saveSucceeded;
	
	/**
	 * Created lazily on the first update save and then reused, with a new object set before each
	 * run.
	 */
	private SeqCanSaveBaptism seqCanSaveBaptism;
	private VBaptismEdit vwBaptismEdit;
	
	public DlgBaptismEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgBaptismEdit(IShellProvider modalParent) {
		super(modalParent);
	}

	public VBaptismEdit getView() {
		return vwBaptismEdit;
	}
	
	@Override
	public int open() {
		// create dialog
		if (getView() == null || getView().isDisposed()) create();
		
		// The view is created before load because load calls getView() without checking it; a
		// failed load returns CANCEL and the dialog is never shown.
		return load() ? super.open() : closeAfterFailedLoad();
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);

		getShell().setText(Resources.getString(DlgBaptismEdit.class.getSimpleName()));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		IPreferenceStore store = Preferences.getStore();
		// Width and height are applied only as a pair: if only the width key is stored, the
		// default size is kept. The same rule holds for x and y below.
		if (store.contains(BAPTISM_EDIT_WIDTH) && store.contains(BAPTISM_EDIT_HEIGHT)) 
			getShell().setSize(store.getInt(BAPTISM_EDIT_WIDTH), store.getInt(BAPTISM_EDIT_HEIGHT));
		if (store.contains(BAPTISM_EDIT_X) && store.contains(BAPTISM_EDIT_Y)) 
			getShell().setLocation(store.getInt(BAPTISM_EDIT_X), store.getInt(BAPTISM_EDIT_Y));

		return panel;		
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);
 		
 		// baptism		
 		vwBaptismEdit = new VBaptismEdit(panel);
 		vwBaptismEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}	
	
	/**
	 * The report button uses YES_ID, which buttonPressed checks, so the two ids must stay in
	 * step. The button with OK_ID is labelled Save and leads to okPressed.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		// report button
		createButton(parent, IDialogConstants.YES_ID, Resources.getString(DlgBaptismEdit.class.getSimpleName()+"."+"btnReport"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}		
	
	@Override
	protected void savePreferences() {
		super.savePreferences();
		
		IPreferenceStore store = Preferences.getStore();
		// Saves the shell's current size and position so the next dialog opens where this one was
		// left.
		store.setValue(BAPTISM_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(BAPTISM_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(BAPTISM_EDIT_X, getShell().getLocation().x);
		store.setValue(BAPTISM_EDIT_Y, getShell().getLocation().y);
	}
	
	// ************************************************
	// ************************************************
	// *                                        
	// * EVENTS
	// *
	// ************************************************
	// ************************************************
	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		
		// report button
		if (buttonId == IDialogConstants.YES_ID) {
			// collect
			if (!vwBaptismEdit.collect()) return;
			
			// save
			boolean nochanges = false;
			// The report button asks for confirmation before saving when the record is new, or
			// when it is an update that would prompt for a comment. Example: mode SaveUpdate with
			// askCommentOnSave false goes to the else branch and is treated as having no changes.
			if (vwBaptismEdit.getMode().equals(ISave.SaveMode.SaveAdd)
				|| (vwBaptismEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwBaptismEdit.askCommentOnSave()))
			{
				if (GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save")) {
					// okPressed sets saveSucceeded through save(), and the print check below reads
					// that flag.
					okPressed();
				}
			} else {
				// Calls the superclass OK handling directly. This bypasses this class's okPressed,
				// so no comment is asked and nothing is saved.
				super.okPressed();
				nochanges = true;
			}

			// print, if saved or no changes present
			if (saveSucceeded || nochanges) {
				List<Result> results = new ArrayList<Result>();
				results.add(new BaptismResult(getView().getBaptism()));
				// The report is parented to the main window's shell rather than to this dialog,
				// which the okPressed calls above may already have closed.
				Sequence.execSequence(new SeqReportBaptismDetails(DlgMain.instance().getShell(), results, false));
			}
		}
	}
	
	@Override
	protected void okPressed() {
		// collect
		if (!getView().collect()) return;
		
		// get comment from user
		DlgComment dlg = new DlgComment(this);
		// save starts as false, so cancelling the comment dialog saves nothing and leaves this
		// dialog open.
		boolean save = false;
		// When a comment is required it is stored on the baptism as the modification comment
		// before save runs.
		if (getView().askCommentOnSave()) {
			if (dlg.open() == IDialogConstants.OK_ID) {
				getView().getBaptism().setModifiedComment(dlg.getCommentText());
				save = true;
			}
		} else {
			save = true;
		}
		
		// save
		if (save && save()) {	
			// Reached only when save() returns true: a completed write, or a Skip chosen in the
			// can-save sequence.
			super.okPressed();
		}
	}
	
	// ************************************************
	// ************************************************
	// *                                        
	// * HELPERS
	// *
	// ************************************************
	// ************************************************
	private boolean load() {
		// load
		loadSucceeded = false;
		// loadSucceeded is reset before the runnable is built, so a stale true from an earlier
		// load cannot open the dialog.
		IRunnableWithProgress loadBaptism = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {	
				try {
					getView().load(p);
					p.done();
					
					loadSucceeded = true;
					return;
				}
				catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
					
					loadSucceeded = false;
					return;
				} catch (ObjectNotFound ex) {
					p.done();
					// Both the SQL error and a missing record set loadSucceeded to false; only the
					// error text shown differs.
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					
					loadSucceeded = false;
					return;
				}
			}
		};
		Operation.run(getShell(), true, loadBaptism);
		
		// The refresh runs regardless of the load result; open decides from loadSucceeded whether
		// the dialog appears.
		getView().refresh();
		
		return loadSucceeded;
	}
	
	private boolean save() {
		// save modified
		if (getView().getMode() == ISave.SaveMode.SaveUpdate) {
			// Only updates pass through the can-save sequence; a new record (SaveAdd) goes
			// straight to the write below.
			if (seqCanSaveBaptism == null) seqCanSaveBaptism = new SeqCanSaveBaptism(getShell());
			seqCanSaveBaptism.setObject(getView().getBaptism());
			Sequence.execSequence(seqCanSaveBaptism);
			
			// Save falls through to the write. Skip returns true, so okPressed closes the dialog
			// without writing. Any other action returns false and keeps the dialog open.
			if (seqCanSaveBaptism.getSaveAction() == SeqCanSave.SaveAction.Save) {
				// save must be carried out
			}
			else if (seqCanSaveBaptism.getSaveAction() == SeqCanSave.SaveAction.Skip)
			{
				// save must be allowed to skip
				return true;
			}
			else
			{
				return false;
			}
		}
		
		// save
		saveSucceeded = false;
		IRunnableWithProgress saveBaptism = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {	
				try {
					// Uses the view's own boolean result, so the view can report failure without
					// throwing; a SQLException is shown to the user and counts as false.
					saveSucceeded = getView().save(p);
				}
				catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					
					saveSucceeded = false;
					return;
				}

			}
		};
		Operation.run(getShell(), true, saveBaptism);
		
		return saveSucceeded;
	}
}
