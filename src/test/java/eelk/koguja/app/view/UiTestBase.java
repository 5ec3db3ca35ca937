/*
 * Drives the program's dialogs from a test: runs work on a dialog once it is shown, answers message
 * dialogs while keeping their texts, and finds widgets in layout order.
 */
package eelk.koguja.app.view;

import eelk.koguja.TestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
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

	private static void when(Predicate<Shell> test, Consumer<Shell> work) {
		display.timerExec(150, new Runnable() {
			int tries;

			@Override
			public void run() {
				Shell[] shells = display.getShells();
				for (int i = shells.length - 1; i >= 0; i--)
					if (shells[i].isVisible() && test.test(shells[i])) {
						try {
							work.accept(shells[i]);
						} catch (RuntimeException | Error e) {
							shells[i].dispose();
							throw e;
						}
						return;
					}
				if (tries++ < 100)
					display.timerExec(100, this);
			}
		});
	}

	static void click(Control root, String label) {
		Button b = find(root, label);
		if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			b.setSelection(true);
		b.notifyListeners(SWT.Selection, new Event());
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

	@SuppressWarnings("unchecked")
	static <T extends Control> List<T> all(Control c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(c))
			list.add((T) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				list.addAll(all(child, type));
		return list;
	}
}
