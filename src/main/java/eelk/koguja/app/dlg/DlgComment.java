/*
 * Asks the user for the comment that goes with a change of a stored record into its history.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DlgComment extends OKCancelDialog {
	private Text txtComment;
	private String commentText;

	public DlgComment(IShellProvider parent) {
		super(parent);
	}

	/** The comment given when OK was pressed; null when it was left empty. */
	public String getCommentText() {
		return commentText;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Resources.getString("DlgComment"));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		new Label(panel, SWT.NONE).setText(Resources.getString("DlgComment.lblComment"));
		txtComment = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 400;
		gd.heightHint = 80;
		txtComment.setLayoutData(gd);
		return panel;
	}

	@Override
	protected void okPressed() {
		commentText = Util.c(txtComment.getText());
		super.okPressed();
	}
}
