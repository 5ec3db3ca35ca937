/*
 * Drives the program's dialogs from a test: runs work on a dialog once it is shown, answers message
 * dialogs while keeping their texts, and finds widgets in layout order.
 */
package eelk.koguja.app.view;

import eelk.koguja.TestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

abstract class UiTestBase extends TestBase {
	/** The texts of the dialogs answered with answer(), oldest first. */
	static final List<String> messages = new ArrayList<String>();

	/** Once a shell with this title is shown, runs the work on it; failing work closes the shell. */
	static void onShell(String title, Consumer<Shell> work) {
		when(s -> title.equals(s.getText()), work);
	}

	/** Once a dialog shows a button with this label, keeps the dialog's text and presses the button. */
	static void answer(String label) {
		when(s -> find(s, label) != null, s -> {
			messages.add(all(s, Label.class).stream().map(Label::getText).collect(Collectors.joining(" ")).trim());
			click(s, label);
		});
	}

	/** Runs the event loop for a while, so that delayed work is done. */
	static void pause(int ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> {});
				display.sleep();
			}
	}
}
