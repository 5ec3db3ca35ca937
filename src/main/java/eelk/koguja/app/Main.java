/*
 * The program's start: the display, the connection settings from the preferences, the main window
 * and the login; then the event loop until the main window is closed, and the session is closed.
 */
package eelk.koguja.app;

import eelk.koguja.app.dlg.DlgMain;
import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.service.SessionService;

import org.eclipse.swt.widgets.Display;

public class Main {
	public static void main(String[] args) {
		Display display = Display.getDefault();
		Configuration.connectionConfiguration = Preferences.getConnectionConfiguration();
		DlgMain main = DlgMain.instance();
		main.setBlockOnOpen(false);
		main.open();
		main.login();
		while (main.getShell() != null && !main.getShell().isDisposed())
			if (!display.readAndDispatch())
				display.sleep();
		new SessionService().closeSession(Configuration.sessionToken);
		display.dispose();
	}
}
