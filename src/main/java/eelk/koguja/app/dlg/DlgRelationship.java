/*
 * Shows a VRelationship view in a dialog that loads before opening and saves on OK. open() builds
 * the widgets if needed, runs load() under a progress runner and shows the window only when
 * loading succeeded. An extra YES_ID button ends the relationship in the view and saves at once,
 * closing with OK_ID on success. load() and save() reset their result flags before each run and
 * read them once the runner returns.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VRelationship;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgRelationship extends OKCancelDialog {
    private static final Logger logger = LogManager.getLogger(DlgRelationship.class);
    private static final int MIN_WIDTH = 750;
    private static final int MIN_HEIGHT = 400;

    private boolean loadSucceeded;
    private boolean saveSucceeded;
    private VRelationship vwRelationship;

    public DlgRelationship(Shell parentShell) {
        super(parentShell);
    }

    public DlgRelationship(IShellProvider parent) {
        super(parent);
    }

    public VRelationship getView() {
        return vwRelationship;
    }

    /**
     * A failed load returns CANCEL_ID without showing the window.
     */
    public int open() {
        if (getView() == null || getView().isDisposed())
            create();

        return load() ? super.open() : IDialogConstants.CANCEL_ID;
    }

    public Control createContents(Composite parent) {
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgRelationship"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        // The end-relationship button is appended to the button bar after the buttons built by the
        // base class.
        createButton((Composite)getButtonBar(), IDialogConstants.YES_ID, Resources.getString("DlgRelationship.btnEndRelationship"), false);

        return panel;
    }

    protected void buttonPressed(int id) {
        super.buttonPressed(id);

        // The relationship is ended in the view before saving; if the save fails the dialog stays
        // open and the view keeps the ended state.
        if (id == IDialogConstants.YES_ID) {
            getView().endRelationship();

            if (save()) {
                setReturnCode(IDialogConstants.OK_ID);
                close();
            }
        }
    }

    /**
     * Input is saved only when collect() succeeds; on success the dialog closes directly instead
     * of going through the base OK handling.
     */
    protected void okPressed() {
        if (getView().collect() && save())
            close();
    }

    private boolean load() {
        // Reset first, so a result from an earlier run cannot carry over into this one.
        loadSucceeded = false;

        IRunnableWithProgress loadRelationship = new IRunnableWithProgress() {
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

        Operation.run(getShell(), true, loadRelationship);

        // The view is refreshed whether or not the load succeeded.
        getView().refresh();

        return loadSucceeded;
    }

    private boolean save() {
        // Reset first, so a result from an earlier run cannot carry over into this one.
        saveSucceeded = false;

        IRunnableWithProgress saveRelationship = new IRunnableWithProgress() {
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

        Operation.run(getShell(), true, saveRelationship);
        return saveSucceeded;
    }

    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        // The cast expects the base dialog area to use a GridLayout; one column with no margins
        // lets the view fill the area edge to edge.
        GridLayout layout = (GridLayout)panel.getLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;

        vwRelationship = new VRelationship(panel);
        vwRelationship.setLayoutData(new GridData(GridData.FILL_BOTH));

        return panel;
    }

}
