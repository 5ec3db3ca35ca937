/*
 * The base of the program's dialogs: a resizable JFace dialog with OK and Cancel.
 */
package eelk.koguja.app.dlg;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class OKCancelDialog extends Dialog {
	public OKCancelDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	public OKCancelDialog(IShellProvider parent) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** For an open() whose load failed: releases the shell built for it and answers CANCEL. */
	protected int closeAfterFailedLoad() {
		close();
		return CANCEL;
	}
}
