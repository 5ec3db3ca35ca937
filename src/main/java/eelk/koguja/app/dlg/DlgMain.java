/*
 * The program's main window, one for the whole program.
 */
package eelk.koguja.app.dlg;

import org.eclipse.jface.window.ApplicationWindow;

public class DlgMain extends ApplicationWindow {
	private static DlgMain instance;

	private DlgMain() {
		super(null);
	}

	public static DlgMain instance() {
		if (instance == null)
			instance = new DlgMain();
		return instance;
	}
}
