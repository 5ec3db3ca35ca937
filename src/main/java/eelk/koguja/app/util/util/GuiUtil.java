/*
 * The program's standard information and confirmation dialogs, whose text is a resource key's
 * message formatted with the arguments, and the mark of a mandatory field's label.
 */
package eelk.koguja.app.util.util;

import eelk.koguja.lib.util.Resources;

import java.text.MessageFormat;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class GuiUtil {
	private GuiUtil() {
	}

	public static void informationDialog(final Shell shell, final String key, final Object... args) {
		MessageDialog.openInformation(shell, Resources.getInfoMsgTitle(), MessageFormat.format(Resources.getString(key), args));
	}

	/** True when the user answers yes. */
	public static boolean confirmationDialog(final Shell shell, final String key, final Object... args) {
		return MessageDialog.openQuestion(shell, Resources.getGenString("Confirmation"), MessageFormat.format(Resources.getString(key), args));
	}

	public static void displayAsMandatory(final Label label) {
		label.setForeground(label.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
	}
}
