/*
 * The base of the record edit dialogs: when the dialog closes, savePreferences lets it put its
 * settings into the preference store, which is then written.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.preference.preference.Preferences;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.widgets.Shell;

public class DlgEdit extends OKCancelDialog {
	public DlgEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgEdit(IShellProvider parent) {
		super(parent);
	}

	@Override
	public boolean close() {
		if (getShell() != null && !getShell().isDisposed()) {
			savePreferences();
			Preferences.save();
		}
		return super.close();
	}

	/** Subclasses put their settings into the store; they call this first. */
	protected void savePreferences() {
	}
}
