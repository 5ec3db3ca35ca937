/*
 * Edits one person record in a VPersonEdit view: open() builds the widgets if needed, loads the
 * person under a progress runner and shows the window only when loading succeeded. Saving goes
 * through okPressed, which collects the view's input, asks for a change comment on edited updates,
 * looks up matching people in other congregations, runs a SeqCanSavePerson check for updates and
 * then saves under a progress runner. The Report button reuses that save path before opening a
 * person details report. The read-only flag is kept in a field and pushed to the view and the
 * button bar whenever they exist. Window size and position go to the preference store when
 * preferences are saved and are read back on the next build.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.seq.SeqCanSave;
import eelk.koguja.app.seq.SeqCanSavePerson;
import eelk.koguja.app.seq.SeqReportPersonDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.ISave;
import eelk.koguja.app.view.VPersonEdit;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.PersonDuplicateCheckService;
import eelk.koguja.lib.service.ServiceResult;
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

public class DlgPersonEdit extends DlgEdit {
    /**
     * Static, so one duplicate check service is shared by every dialog instance.
     */
    private static final PersonDuplicateCheckService personDuplicateCheckService = new PersonDuplicateCheckService();
    private static final Logger logger = LogManager.getLogger(DlgPersonEdit.class);
    private static final int MIN_WIDTH = 610;
    private static final int MIN_HEIGHT = 640;
    private static final String PERSON_EDIT_WIDTH = "person_edit.width";
    private static final String PERSON_EDIT_HEIGHT = "person_edit.height";
    private static final String PERSON_EDIT_X = "person_edit.x";
    private static final String PERSON_EDIT_Y = "person_edit.y";

    /**
     * Written inside the load runnable and read by load() after Operation.run returns.
     */
    private boolean loadSucceeded;
    /**
     * Cleared when the report button is pressed and set by save(); buttonPressed reads it to
     * decide whether the report may be shown.
     */
    private boolean saveSucceeded;
    private boolean readOnly;
    /**
     * Created on the first update save and reused for later ones, with the person set again before
     * each run.
     */
    private SeqCanSavePerson seqCanSavePerson;
    private VPersonEdit vwPersonEdit;

    public DlgPersonEdit(Shell parentShell) {
        super(parentShell);
    }

    public DlgPersonEdit(IShellProvider parent) {
        super(parent);
    }

    /**
     * create() runs when the view was never built or was disposed, so a closed dialog can be
     * opened again; a failed load returns CANCEL_ID and the window is never shown.
     */
    public int open() {
        if (getView() == null || getView().isDisposed())
            create();

        return load() ? super.open() : closeAfterFailedLoad();
    }

    /**
     * The person is placed in the view before load() so that load works on it; a null argument
     * keeps whatever person the view already holds.
     */
    public int open(DomPerson person) {
        if (getView() == null || getView().isDisposed())
            create();

        if (person != null)
            getView().person = person;

        return load() ? super.open() : closeAfterFailedLoad();
    }

    public VPersonEdit getView() {
        return vwPersonEdit;
    }

    /**
     * Can be called before the widgets exist: the field is then applied later by createDialogArea
     * and createButtonsForButtonBar. updateButtonState only hides Save, so clearing the flag after
     * the buttons exist does not bring the button back.
     */
    public void setReadOnly(boolean newValue) {
        readOnly = newValue;

        if (vwPersonEdit != null && !vwPersonEdit.isDisposed())
            vwPersonEdit.setReadOnly(readOnly);

        if (getShell() == null || getShell().isDisposed())
            return;

        updateButtonState();
    }

    /**
     * Minimum size is applied first, then any stored size and position; each pair is restored only
     * when both of its keys are present, so a half-written pair is ignored.
     */
    public Control createContents(Composite parent) {
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgPersonEdit"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        IPreferenceStore store = Preferences.getStore();

        if (store.contains(PERSON_EDIT_WIDTH) && store.contains(PERSON_EDIT_HEIGHT))
            getShell().setSize(store.getInt(PERSON_EDIT_WIDTH), store.getInt(PERSON_EDIT_HEIGHT));

        if (store.contains(PERSON_EDIT_X) && store.contains(PERSON_EDIT_Y))
            getShell().setLocation(store.getInt(PERSON_EDIT_X), store.getInt(PERSON_EDIT_Y));

        // Runs here because the buttons exist only after super.createContents has built the button
        // bar.
        updateButtonState();

        return panel;
    }

    /**
     * Returns the parent itself rather than a new composite, with the view filling it.
     */
    protected Control createDialogArea(Composite parent) {
        vwPersonEdit = new VPersonEdit(parent);
        vwPersonEdit.setReadOnly(readOnly);
        vwPersonEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

        return parent;
    }

    /**
     * Save is left out when read-only is already set; the Report button uses YES_ID, which
     * buttonPressed picks up.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        if (!readOnly)
            createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);

        createButton(parent, IDialogConstants.YES_ID, Resources.getString("DlgPersonEdit.btnReport"), false);
        createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
    }

    /**
     * Writes the current size and location under the keys that createContents reads back on the
     * next build.
     */
    protected void savePreferences() {
        super.savePreferences();

        IPreferenceStore store = Preferences.getStore();
        store.setValue(PERSON_EDIT_WIDTH, getShell().getSize().x);
        store.setValue(PERSON_EDIT_HEIGHT, getShell().getSize().y);
        store.setValue(PERSON_EDIT_X, getShell().getLocation().x);
        store.setValue(PERSON_EDIT_Y, getShell().getLocation().y);
    }

    /**
     * Base handling runs first; the YES_ID branch then adds the report behaviour.
     */
    protected void buttonPressed(int id) {
        super.buttonPressed(id);

        // Report button: save pending changes first, then show the person details report
        if (id == IDialogConstants.YES_ID) {
            // When collect() returns false nothing else happens and the dialog stays open.
            if (vwPersonEdit.collect()) {
                boolean nochanges = false;
                // cleared first, so a save from an earlier opening cannot let the report run
                saveSucceeded = false;
                // Because && binds tighter than ||, this reads as SaveAdd or (SaveUpdate and
                // changed); an unchanged update goes to the else branch. If the user declines the
                // save prompt, no save is attempted in this call.
                if (vwPersonEdit.getMode().equals(ISave.SaveMode.SaveAdd) ||
                    vwPersonEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwPersonEdit.hasChanged()) {
                    if (GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.Save"))
                        okPressed();
                } else {
                    // Unchanged data skips this class's save path and goes straight to the base OK
                    // handling; nochanges lets the report run without a save.
                    super.okPressed();
                    nochanges = true;
                }

                // The report gets a single PersonResult for the view's person and is parented to
                // the main window's shell, not this dialog's.
                if (saveSucceeded || nochanges) {
                    List<Result> results = new ArrayList<>();
                    results.add(new PersonResult(getView().getPerson(), null));
                    Sequence.execSequence(new SeqReportPersonDetails(DlgMain.instance().getShell(), results, false));
                }
            }
        }
    }

    /**
     * Order matters: collect input, then get a comment if one is needed, then run the duplicate
     * lookup, then save, and close only when every step passes.
     */
    protected void okPressed() {
        if (vwPersonEdit.collect()) {
            DlgComment dlg = new DlgComment(this);
            boolean save = true;

            // A new person never asks for a comment; any other mode that is not a changed update
            // leaves save true and goes on to the duplicate lookup.
            if (vwPersonEdit.getMode().equals(ISave.SaveMode.SaveAdd))
                save = true;
            else if (vwPersonEdit.getMode().equals(ISave.SaveMode.SaveUpdate) && vwPersonEdit.hasChanged()) {
                // Cancelling the comment dialog cancels the save and keeps this dialog open.
                if (dlg.open() == IDialogConstants.OK_ID) {
                    vwPersonEdit.getPerson().setModifiedComment(dlg.getCommentText());
                    save = true;
                } else
                    save = false;
            }

            if (save) {
                // Matches on first name, last name and birth date; the person's id is passed along
                // as well.
                ServiceResult<List<String>> duplicatesResult = personDuplicateCheckService.findDuplicateCongregations(
                        vwPersonEdit.getPerson().getFirstName(),
                        vwPersonEdit.getPerson().getLastName(),
                        vwPersonEdit.getPerson().getBirthDate(),
                        vwPersonEdit.getPerson().getId());

                // A failed lookup is shown to the user and blocks the save, so the dialog stays
                // open.
                if (duplicatesResult.isFailure()) {
                    ServiceErrorPresenter.show(duplicatesResult.getError(), logger, "Save");
                    save = false;
                } else {
                    List<String> personsCongregations = duplicatesResult.getValue();

                    // Builds one line per congregation, for example two congregations A and B give
                    // "\nA: first last, birth, code" and "\nB: first last, birth, code".
                    if (personsCongregations.size() > 0) {
                        StringBuilder congregations = new StringBuilder();
                        for (int i = 0; i < personsCongregations.size(); i++)
                            congregations.append("\n").append(personsCongregations.get(i)).append(": ")
                                    .append(vwPersonEdit.getPerson().getFirstName()).append(" ")
                                    .append(vwPersonEdit.getPerson().getLastName()).append(", ")
                                    .append(vwPersonEdit.getPerson().getBirthDate()).append(", ")
                                    .append(vwPersonEdit.getPerson().getCode());

                        // Declining the duplicates prompt cancels the save.
                        if (!GuiUtil.confirmationDialog(getShell(), "Err.VPersonEdit.DuplicatesFound", congregations.toString()))
                            save = false;
                    }
                }
            }

            // super.okPressed is reached only after save() returns true, so a failed or refused
            // save leaves the dialog open.
            if (save && save())
                super.okPressed();
        }
    }

    /**
     * Cancel is routed through the discard confirmation.
     */
    protected void cancelPressed() {
        if (confirmDiscardChanges())
            super.cancelPressed();
    }

    /**
     * Closing the window is routed through the same discard confirmation as Cancel.
     */
    protected void handleShellCloseEvent() {
        if (confirmDiscardChanges())
            super.handleShellCloseEvent();
    }

    /**
     * No prompt is shown when the view is missing or disposed, or when it reports no unsaved
     * changes.
     */
    private boolean confirmDiscardChanges() {
        return vwPersonEdit == null || vwPersonEdit.isDisposed()
                || !vwPersonEdit.hasUnsavedChanges()
                || GuiUtil.confirmationDialog(getShell(), "Msg.Confirm.DiscardChanges");
    }

    /**
     * Load errors are caught inside the runnable, shown to the user and turned into a false result
     * instead of being thrown.
     */
    private boolean load() {
        IRunnableWithProgress loadPerson = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    getView().load(monitor);
                    loadSucceeded = true;
                } catch (SQLException ex) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
                    loadSucceeded = false;
                } catch (ObjectNotFound ex) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
                    loadSucceeded = false;
                }
            }
        };

        Operation.run(getShell(), true, loadPerson);

        // Refresh and read-only are applied even after a failed load; markLoaded runs only after a
        // successful one.
        getView().refresh();
        getView().setReadOnly(readOnly);

        if (loadSucceeded)
            getView().markLoaded();

        return loadSucceeded;
    }

    /**
     * getButton returns null before the button bar is built, hence the null check.
     */
    private void updateButtonState() {
        if (readOnly) {
            Control saveButton = getButton(IDialogConstants.OK_ID);
            if (saveButton != null)
                saveButton.setVisible(false);
        }
    }

    /**
     * For updates, the SeqCanSavePerson sequence runs first: Save goes on to the real save, Skip
     * returns true without saving so the dialog still closes, and any other action returns false.
     */
    private boolean save() {
        if (getView().getMode() == ISave.SaveMode.SaveUpdate) {
            if (seqCanSavePerson == null)
                seqCanSavePerson = new SeqCanSavePerson(getShell());

            seqCanSavePerson.setObject(getView().getPerson());
            Sequence.execSequence(seqCanSavePerson);

            if (seqCanSavePerson.getSaveAction() != SeqCanSave.SaveAction.Save)
                return seqCanSavePerson.getSaveAction() == SeqCanSave.SaveAction.Skip;
        }

        // The view's save result becomes saveSucceeded; an SQLException is shown and counted as a
        // failure.
        IRunnableWithProgress savePerson = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    saveSucceeded = getView().save(monitor);
                } catch (SQLException ex) {
                    monitor.done();
                    SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
                    saveSucceeded = false;
                }
            }
        };

        Operation.run(getShell(), true, savePerson);
        return saveSucceeded;
    }

}
