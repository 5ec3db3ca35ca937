/*
 * The base of the dialogs that show an icon beside their question, with OK and Cancel.
 */
package eelk.koguja.app.dlg;

import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class OKCancelIconDialog extends IconAndMessageDialog {
	public OKCancelIconDialog(Shell parentShell) {
		super(parentShell);
	}
}
