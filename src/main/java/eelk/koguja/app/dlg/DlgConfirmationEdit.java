/*
 * Edits a confirmation record in a dialog with Save, report and Cancel buttons, and keeps the
 * window's size and position in the preference store between sessions. open creates the widgets
 * when the VConfirmationEdit view is missing or disposed, loads the view under a progress monitor,
 * and returns CANCEL without showing anything if loading failed. okPressed collects the input,
 * asks for a modification comment when the view requests one, and calls save. For updates, save
 * first runs the SeqCanSaveConfirmation sequence, then writes through the view. The report button
 * saves through the same path when needed, then runs SeqReportConfirmationDetails for the current
 * confirmation.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveConfirmation;
import eelk.koguja.app.seq.SeqReportConfirmationDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VConfirmationEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.ConfirmationResult;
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

public class DlgConfirmationEdit extends DlgEdit {

	private  static final Logger logger = LogManager.getLogger(DlgConfirmationEdit.class);
	
	// SWT
	private static final int MIN_WIDTH = 730;
	/**
	 * The minimum size is enforced on the shell even when the stored size is smaller.
	 */
	private static final int MIN_HEIGHT = 760;
	/**
	 * These keys link createContents, which reads the geometry, with savePreferences, which writes
	 * it; a renamed key loses the stored geometry.
	 */
	private static final String CONFIRMATION_EDIT_WIDTH = "confirmation_edit.width";
	private static final String CONFIRMATION_EDIT_HEIGHT = "confirmation_edit.height";	
	private static final String CONFIRMATION_EDIT_X = "confirmation_edit.x";
	private static final String CONFIRMATION_EDIT_Y = "confirmation_edit.y";
	
	private boolean loadSucceeded;
	/**
	 * Set by save() and also read by buttonPressed after okPressed returns, to decide whether the
	 * report runs.
	 */
	private boolean saveSucceeded;
	
	/**
	 * Built on the first update save and reused afterwards; setObject points it at the current
	 * confirmation each time.
	 */
	private SeqCanSaveConfirmation seqCanSaveConfirmation;
	private VConfirmationEdit vwConfirmationEdit;
	
	public DlgConfirmationEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgConfirmationEdit(IShellProvider shellProvider) {
		super(shellProvider);
	}

	public VConfirmationEdit getView() {
		return vwConfirmationEdit;
	}

	@Override
	public int open() {
		// create dialog
		if (getView() == null || getView().isDisposed()) create();
		
		// Widgets must exist before load because load calls getView() directly. When load reports
		// failure, the dialog is never shown and CANCEL is returned.
		return load() ? super.open() : closeAfterFailedLoad();
	}
	
	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);

		getShell().setText(Resources.getString(DlgConfirmationEdit.class.getSimpleName()));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		IPreferenceStore store = Preferences.getStore();
		// Size and position are each restored only when both of their keys are present. Example: x
		// stored but y missing leaves the default location.
		if (store.contains(CONFIRMATION_EDIT_WIDTH) && store.contains(CONFIRMATION_EDIT_HEIGHT)) 
			getShell().setSize(store.getInt(CONFIRMATION_EDIT_WIDTH), store.getInt(CONFIRMATION_EDIT_HEIGHT));
		if (store.contains(CONFIRMATION_EDIT_X) && store.contains(CONFIRMATION_EDIT_Y)) 
			getShell().setLocation(store.getInt(CONFIRMATION_EDIT_X), store.getInt(CONFIRMATION_EDIT_Y));

		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);
 		
 		// confirmation		
 		vwConfirmationEdit = new VConfirmationEdit(panel);
 		vwConfirmationEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}		

	/**
	 * The report button's YES_ID must match the check in buttonPressed. The OK_ID button, labelled
	 * Save, runs okPressed.
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		// report button
		createButton(parent, IDialogConstants.YES_ID, Resources.getString(DlgConfirmationEdit.class.getSimpleName()+"."+"btnReport"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}	
	
	@Override
	protected void savePreferences() {
		super.savePreferences();
		
		IPreferenceStore store = Preferences.getStore();
		// Records the current geometry under the keys that createContents reads on the next
		// opening.
		store.setValue(CONFIRMATION_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(CONFIRMATION_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(CONFIRMATION_EDIT_X, getShell().getLocation().x);
		store.setValue(CONFIRMATION_EDIT_Y, getShell().getLocation().y);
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
			if (!vwConfirmationEdit.collect()) return;
			
			// save
			boolean nochanges = false;
			// A new record, or an update that would prompt for a comment, is confirmed and saved
			// before printing. Any other state counts as having no changes and prints without
			// saving. Example: SaveAdd with the confirmation declined leaves nochanges false, and
			// printing then depends on saveSucceeded.
			if (vwConfirmationEdit.getMode().equals(ISave.SaveMode.SaveAdd) 
				|| (vwConfirmationEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwConfirmationEdit.askCommentOnSave()))
			{
				if (GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save")) {
					// Runs the full save path, including the comment prompt and the can-save
					// sequence, which sets saveSucceeded.
					okPressed();
				}
			} else {
				// Goes directly to the superclass OK handling, skipping this class's okPressed, so
				// no comment is asked and nothing is written.
				super.okPressed();
				nochanges = true;
			}

			// print, if saved or no changes present
			if (saveSucceeded || nochanges) {
				List<Result> results = new ArrayList<Result>();
				results.add(new ConfirmationResult(getView().getConfirmation()));
				// The report gets a one-element list and is parented to the main window, because
				// this dialog may already be closed at this point.
				Sequence.execSequence(new SeqReportConfirmationDetails(DlgMain.instance().getShell(), results, false));
			}
		}
	}
	
	@Override
	protected void okPressed() {
		// collect
		if (!getView().collect()) return;
		
		// get comment from user
		DlgComment dlg = new DlgComment(this);
		// save stays false when the comment dialog is cancelled, which keeps this dialog open with
		// the edits in place.
		boolean save = false;
		if (getView().askCommentOnSave()) {
			if (dlg.open() == IDialogConstants.OK_ID) {
				// The entered text becomes the confirmation's modification comment before it is
				// written.
				getView().getConfirmation().setModifiedComment(dlg.getCommentText());
				save = true;
			}
		} else {
			save = true;
		}
		
		// save
		if (save && save()) super.okPressed();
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
		// loadSucceeded is cleared first, so only this load's outcome decides whether open shows
		// the dialog.
		IRunnableWithProgress loadConfirmation = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {	
				try {
					getView().load(p);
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
					// A missing record is reported with its own "ObjectNotFound" text; either
					// failure leaves loadSucceeded false.
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					
					loadSucceeded = false;
					return;
				}
			}
		};
		Operation.run(getShell(), true, loadConfirmation);
		
		// Refresh is called whatever the load outcome; open then decides from loadSucceeded.
		getView().refresh();
		
		return loadSucceeded;
	}
	
	private boolean save() {
		// save modified
		if (getView().getMode() == ISave.SaveMode.SaveUpdate) {
			// Updates go through the can-save sequence first; new records skip it and are written
			// directly.
			if (seqCanSaveConfirmation == null) seqCanSaveConfirmation = new SeqCanSaveConfirmation(getShell());
			seqCanSaveConfirmation.setObject(getView().getConfirmation());
			Sequence.execSequence(seqCanSaveConfirmation);
			
			// Save continues to the write. Skip returns true, so okPressed closes without writing.
			// Any other action returns false and keeps the dialog open.
			if (seqCanSaveConfirmation.getSaveAction() == SeqCanSave.SaveAction.Save) {
				// save must be carried out
			}
			else if (seqCanSaveConfirmation.getSaveAction() == SeqCanSave.SaveAction.Skip)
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
		IRunnableWithProgress saveConfirmation = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {	
				try {
					// The view's boolean result becomes saveSucceeded, so a save refused by the
					// view is treated like a failed one without an exception.
					saveSucceeded = getView().save(p);
					return;
				}
				catch (SQLException ex) {
					p.done();
					// The SQL error is shown to the user and saveSucceeded stays false, so
					// okPressed keeps the dialog open and the report does not print.
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					
					saveSucceeded = false;
					return;
				}

			}
		};
		Operation.run(getShell(), true, saveConfirmation);
		
		return saveSucceeded;
	}
}
