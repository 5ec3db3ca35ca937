/*
 * Logs an error and shows it to the user in an error dialog, with the exception's own message
 * below the given text.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

public class SwtExceptionHandler {
	private static final SwtExceptionHandler instance = new SwtExceptionHandler();

	public static SwtExceptionHandler instance() {
		return instance;
	}

	/** t may be null; text is already the display text. */
	public void Ex(final Throwable t, final Logger logger, final String text) {
		logger.error(text, t);
		String detail = t == null || t.getMessage() == null || t.getMessage().equals(text) ? "" : "\n\n" + t.getMessage();
		MessageDialog.openError(Display.getDefault().getActiveShell(), Resources.getErrString("Title"), text + detail);
	}
}
