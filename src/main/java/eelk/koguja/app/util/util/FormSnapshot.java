package eelk.koguja.app.util.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

/**
 * Captures the user-entered state of an SWT control tree as a comparable string. Texts, combos,
 * check and radio buttons, lists, date fields and spinners contribute their values; other controls
 * only a separator.
 * Must be called on the SWT thread.
 */
public final class FormSnapshot {
	private FormSnapshot() {
	}

	public static String of(final Control root) {
		StringBuilder sb = new StringBuilder();
		append(sb, root);
		return sb.toString();
	}

	private static void append(final StringBuilder sb, final Control control) {
		if (control == null || control.isDisposed())
			return;
		if (control instanceof Text)
			sb.append("T:").append(((Text) control).getText());
		else if (control instanceof Combo)
			sb.append("C:").append(((Combo) control).getText());
		else if (control instanceof Button && (control.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			sb.append("B:").append(((Button) control).getSelection());
		else if (control instanceof List)
			sb.append("L:").append(String.join("\u0001", ((List) control).getItems()));
		else if (control instanceof DateTime) {
			DateTime d = (DateTime) control;
			sb.append("D:").append(d.getYear()).append('-').append(d.getMonth()).append('-').append(d.getDay());
		} else if (control instanceof Spinner)
			sb.append("S:").append(((Spinner) control).getSelection());
		sb.append('\0'); // separator, so adjacent controls cannot merge into one token
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren())
				append(sb, child);
	}
}
