/*
 * Shows a dialog for editing one donation. open() builds the shell early so that load() can fill
 * the view from the database before it is shown. Save and the order button both go through
 * okPressed(): it collects the view's input, may ask for a modification comment, and runs save().
 * For updates, save() first runs a can-save sequence and then writes through the view inside a
 * progress operation. The flags loadSucceeded and saveSucceeded carry the outcome of those
 * runnables back to the caller after Operation.run returns. Window size and position are restored
 * from preferences and written back to them.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSaveDonation;
import eelk.koguja.app.seq.SeqReportDonationDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VDonationEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.DonationResult;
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
 * Donation edit dialog box.
 *
 */
public class DlgDonationEdit extends DlgEdit {
	private static final Logger logger = LogManager.getLogger(DlgDonationEdit.class);

	private static final int MIN_WIDTH = 730;
	private static final int MIN_HEIGHT = 555;
	private static final String DONATION_EDIT_WIDTH = "donation_edit.width";
	private static final String DONATION_EDIT_HEIGHT = "donation_edit.height";
	private static final String DONATION_EDIT_X = "donation_edit.x";
	private static final String DONATION_EDIT_Y = "donation_edit.y";

	/**
	 * Set inside the load runnable and read by load() once Operation.run has returned; open()
	 * shows the dialog only when it is true.
	 */
	private boolean loadSucceeded;
	/**
	 * Cleared by the order button and set by the save runnable; buttonPressed reads it after
	 * okPressed to decide whether the donation report is ordered.
	 */
	private boolean saveSucceeded;
	/**
	 * Created on the first update save and then reused; its donation is set again before every
	 * run.
	 */
	private SeqCanSaveDonation seqCanSaveDonation;

	private VDonationEdit vwDonationEdit;

	public DlgDonationEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgDonationEdit(IShellProvider modalParent) {
		super(modalParent);
	}

	public VDonationEdit getView() {
		return vwDonationEdit;
	}

	@Override
	public int open() {
		// The view is built in createDialogArea, so the shell must exist before load() can use
		// getView(); it is created again when an earlier close disposed the view.
		if(getView() == null || getView().isDisposed()) {
			create();
		}
		// When loading fails the dialog is never shown and the caller gets CANCEL.
		return load() ? super.open() : closeAfterFailedLoad();
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);
		getShell().setText(Resources.getString("DlgDonationEdit"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		IPreferenceStore store = Preferences.getStore();
		// Size and location are each restored only when both keys of their pair are stored, so a
		// half-written pair is ignored.
		if(store.contains(DONATION_EDIT_WIDTH) && store.contains(DONATION_EDIT_HEIGHT)) {
			getShell().setSize(store.getInt(DONATION_EDIT_WIDTH), store.getInt(DONATION_EDIT_HEIGHT));
		}
		if(store.contains(DONATION_EDIT_X) && store.contains(DONATION_EDIT_Y)) {
			getShell().setLocation(store.getInt(DONATION_EDIT_X), store.getInt(DONATION_EDIT_Y));
		}
		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);

		vwDonationEdit = new VDonationEdit(panel);
        vwDonationEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		// order button, YES_ID
		createButton(parent, IDialogConstants.YES_ID, Resources.getString("DlgDonationEdit.btnOrder"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}

	@Override
	protected void savePreferences() {
		super.savePreferences();
		IPreferenceStore store = Preferences.getStore();
		// These keys are the ones createContents reads back the next time the dialog opens.
		store.setValue(DONATION_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(DONATION_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(DONATION_EDIT_X, getShell().getLocation().x);
		store.setValue(DONATION_EDIT_Y, getShell().getLocation().y);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		super.buttonPressed(buttonId);
		// The order button saves through okPressed first, so the report describes the stored
		// donation and is skipped when saving fails.
		if(buttonId == IDialogConstants.YES_ID) {
			// cleared first, so a save from an earlier opening cannot order the report
			saveSucceeded = false;
			okPressed();
			if(saveSucceeded) {
				// order report
				List<Result> results = new ArrayList<Result>();
				results.add(new DonationResult(getView().getDonation(), null, null));
				// The report sequence gets the main window's shell rather than this dialog's, and
				// a one-element result list wrapping the edited donation.
				Sequence.execSequence(new SeqReportDonationDetails(DlgMain.instance().getShell(), results, false));
			}
		}
	}

	@Override
	protected void okPressed() {
		// When collect() returns false nothing else happens and the dialog stays open.
		if(getView().collect()) {
			DlgComment dlg = new DlgComment(this);
			boolean save;
			// If the user cancels the comment dialog, save stays false and the edit dialog remains
			// open; an accepted comment is put on the donation before it is written.
			if(getView().askCommentOnSave()) {
				if(dlg.open() == Window.OK) {
					getView().getDonation().setModifiedComment(dlg.getCommentText());
					save = true;
				}
				else {
					save = false;
				}
			}
			else {
				save = true;
			}
			// Because of short-circuiting, save() runs only after the comment step allowed it, and
			// the dialog closes only when save() returns true.
			if(save && save()) {
				super.okPressed();
			}
		}
	}

	private boolean load() {
		IRunnableWithProgress loadDonation = new IRunnableWithProgress () {
			@Override
			public void run(final IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					getView().load(p);
					loadSucceeded = true;
				}
				catch(SQLException ex) {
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
		Operation.run(getShell(), true, loadDonation);
		// The view is refreshed whether or not loading succeeded.
		getView().refresh();
		return loadSucceeded;
	}

	private boolean save() {
		// run save sequences
		// SeqCanSaveDonation
		if(getView().getMode() == ISave.SaveMode.SaveUpdate) {
			if(seqCanSaveDonation == null) {
				seqCanSaveDonation = new SeqCanSaveDonation(getShell());
			}
			seqCanSaveDonation.setObject(getView().getDonation());
			Sequence.execSequence(seqCanSaveDonation);
			// Any action other than Save stops before writing. For example, Skip returns true, so
			// okPressed closes the dialog without writing; every other action returns false and
			// the dialog stays open.
			if(seqCanSaveDonation.getSaveAction() != SeqCanSave.SaveAction.Save) {
				return seqCanSaveDonation.getSaveAction() == SeqCanSave.SaveAction.Skip;
			}
		}

		IRunnableWithProgress saveDonation = new IRunnableWithProgress () {
			@Override
			public void run(final IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					// The view's own boolean becomes the result, so the view can refuse the save
					// without throwing and the dialog stays open.
					saveSucceeded = getView().save(p);
				}
				catch(SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					saveSucceeded = false;
				}
			}
		};
		Operation.run(getShell(), true, saveDonation);
		return saveSucceeded;
	}
}
