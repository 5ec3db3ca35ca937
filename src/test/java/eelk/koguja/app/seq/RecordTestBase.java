/*
 * Tests of the record dialogs: answering a dialog by typing into its labelled fields and pressing
 * one of its buttons.
 */
package eelk.koguja.app.seq;

import eelk.koguja.TestBase;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

abstract class RecordTestBase extends TestBase {
	/**
	 * Once a shown dialog has the button and the fields (label, value pairs), types the values and
	 * presses the button.
	 */
	static void answer(String button, String... fields) {
		answer(button, fields, null);
	}

	/** Presses the button and, once its handling has returned, the next one. */
	static void pressThen(String button, String next) {
		answer(button, new String[0], next);
	}

	private static void answer(String button, String[] fields, String next) {
		when(s -> find(s, button) != null && typeInto(s, fields), s -> {
			click(s, button);
			if (next != null)
				press(next);
		});
	}

	private static boolean typeInto(Shell shell, String... fields) {
		for (int i = 0; i < fields.length; i += 2)
			if (field(shell, fields[i]) == null)
				return false;
		for (int i = 0; i < fields.length; i += 2)
			field(shell, fields[i]).setText(fields[i + 1]);
		return true;
	}

	/** The text field that follows the label. */
	static Text field(Control c, String label) {
		if (!(c instanceof Composite))
			return null;
		Control[] children = ((Composite) c).getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && ((Label) children[i]).getText().equals(label) && i + 1 < children.length
					&& children[i + 1] instanceof Text)
				return (Text) children[i + 1];
			Text t = field(children[i], label);
			if (t != null)
				return t;
		}
		return null;
	}
}
