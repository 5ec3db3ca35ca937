/*
 * Shows a dialog for editing one wedding, as DlgFuneralEdit does for a funeral but without a report
 * button and without the can-save check. open() builds the shell early so that load() can fill the
 * view before it is shown. Save goes through okPressed(), which collects the input, asks for a
 * comment when an update changed the record, and writes through the view in a progress operation.
 * Window size and position are restored from preferences and written back to them.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VWeddingEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgWeddingEdit extends DlgEdit {
	private static final Logger logger = LogManager.getLogger(DlgWeddingEdit.class);

	private static final int MIN_WIDTH = 650;
	private static final int MIN_HEIGHT = 600;
	private static final String WEDDING_EDIT_WIDTH = "wedding_edit.width";
	private static final String WEDDING_EDIT_HEIGHT = "wedding_edit.height";
	private static final String WEDDING_EDIT_X = "wedding_edit.x";
	private static final String WEDDING_EDIT_Y = "wedding_edit.y";

	/** Set by the load and save runnables and read once Operation.run has returned. */
	private boolean loadSucceeded;
	private boolean saveSucceeded;

	private VWeddingEdit vwWeddingEdit;

	public DlgWeddingEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgWeddingEdit(IShellProvider shellProvider) {
		super(shellProvider);
	}

	public VWeddingEdit getView() {
		return vwWeddingEdit;
	}

	@Override
	public int open() {
		if (getView() == null || getView().isDisposed())
			create();
		return load() ? super.open() : closeAfterFailedLoad();
	}

	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite) super.createContents(parent);
		getShell().setText(Resources.getString("DlgWeddingEdit"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
		IPreferenceStore store = Preferences.getStore();
		if (store.contains(WEDDING_EDIT_WIDTH) && store.contains(WEDDING_EDIT_HEIGHT))
			getShell().setSize(store.getInt(WEDDING_EDIT_WIDTH), store.getInt(WEDDING_EDIT_HEIGHT));
		if (store.contains(WEDDING_EDIT_X) && store.contains(WEDDING_EDIT_Y))
			getShell().setLocation(store.getInt(WEDDING_EDIT_X), store.getInt(WEDDING_EDIT_Y));
		return panel;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		vwWeddingEdit = new VWeddingEdit(panel);
		vwWeddingEdit.setLayoutData(new GridData(GridData.FILL_BOTH));
		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Resources.getGenString("Save"), false);
		createButton(parent, IDialogConstants.CANCEL_ID, Resources.getGenString("Cancel"), false);
	}

	@Override
	protected void savePreferences() {
		super.savePreferences();
		IPreferenceStore store = Preferences.getStore();
		store.setValue(WEDDING_EDIT_WIDTH, getShell().getSize().x);
		store.setValue(WEDDING_EDIT_HEIGHT, getShell().getSize().y);
		store.setValue(WEDDING_EDIT_X, getShell().getLocation().x);
		store.setValue(WEDDING_EDIT_Y, getShell().getLocation().y);
	}

	@Override
	protected void okPressed() {
		if (!getView().collect())
			return;
		// Cancelling the comment dialog keeps the edit dialog open without saving.
		if (getView().askCommentOnSave()) {
			DlgComment dlg = new DlgComment(this);
			if (dlg.open() != Window.OK)
				return;
			getView().getWedding().setModifiedComment(dlg.getCommentText());
		}
		if (save())
			super.okPressed();
	}

	private boolean load() {
		loadSucceeded = false;
		Operation.run(getShell(), true, p -> {
			try {
				getView().load(p);
				loadSucceeded = true;
			} catch (SQLException ex) {
				p.done();
				SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
			} catch (ObjectNotFound ex) {
				p.done();
				SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
			}
		});
		getView().refresh();
		return loadSucceeded;
	}

	private boolean save() {
		saveSucceeded = false;
		Operation.run(getShell(), true, p -> {
			try {
				saveSucceeded = getView().save(p);
			} catch (SQLException ex) {
				p.done();
				SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
			}
		});
		return saveSucceeded;
	}
}
