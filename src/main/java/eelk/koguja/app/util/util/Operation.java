/*
 * Runs a piece of work on the UI thread under a progress dialog and returns when it has finished,
 * so that what the work wrote can be read right after. An exception out of the work is reported.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public final class Operation {
	private static final Logger logger = LogManager.getLogger(Operation.class);

	private Operation() {
	}

	public static void run(final Shell shell, final boolean cancelable, final IRunnableWithProgress runnable) {
		try {
			// Not forked: the runnables touch widgets, which only the UI thread may do.
			new ProgressMonitorDialog(shell).run(false, cancelable, runnable);
		} catch (InvocationTargetException e) {
			SwtExceptionHandler.instance().Ex(e.getCause(), logger, Resources.getErrString("Operation"));
		} catch (InterruptedException e) {
			logger.info("Operation cancelled");
		}
	}
}
