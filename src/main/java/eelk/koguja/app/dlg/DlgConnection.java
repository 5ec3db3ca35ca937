/*
 * Edits the database connection settings (the db.* preferences); OK stores them and makes them the
 * settings of the next login.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.preference.IPreferenceStore;
import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * KEYS, LABELS and texts are parallel arrays: entry i of each belongs to the same setting, so they
 * must keep the same length and order.
 */
public class DlgConnection extends OKCancelDialog {
	private static final String[] KEYS = { "db.host", "db.port", "db.name", "db.user", "db.password" };
	private static final String[] LABELS = { "DlgConnection.lblHost", "DlgConnection.lblPort", "DlgConnection.lblName",
			"DlgConnection.lblUser", "DlgConnection.lblPassword" };
	private final Text[] texts = new Text[KEYS.length];

	public DlgConnection(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Resources.getString("DlgConnection"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayout(new GridLayout(2, false));
		for (int i = 0; i < KEYS.length; i++) {
			new Label(panel, SWT.NONE).setText(Resources.getString(LABELS[i]));
			// Only the last field gets SWT.PASSWORD, so db.password has to stay at the end of KEYS
			// or the wrong field would be masked.
			texts[i] = new Text(panel, SWT.BORDER | (i == KEYS.length - 1 ? SWT.PASSWORD : SWT.NONE));
			texts[i].setLayoutData(new GridData(220, SWT.DEFAULT));
			// The fields start from the store, and the store falls back to the
			// DomConnectionConfiguration defaults, so a key never saved still shows its default.
			texts[i].setText(Preferences.getStore().getString(KEYS[i]));
		}
		return panel;
	}

	@Override
	protected void okPressed() {
		IPreferenceStore store = Preferences.getStore();
		for (int i = 0; i < KEYS.length; i++)
			store.setValue(KEYS[i], texts[i].getText().trim());
		// The file is written before the configuration is rebuilt, but the configuration is read
		// from the in-memory store, so the next login uses the new values even when writing the
		// file fails and is only logged.
		Preferences.save();
		Configuration.connectionConfiguration = Preferences.getConnectionConfiguration();
		super.okPressed();
	}
}
