/*
 * Shows a person's address with its phone, remark and validity period, read-only.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.util.Resources;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SeqViewPersonAddress extends SeqManageAddress {
	/**
	 * Set by the caller apart from the address; a null bound shows as empty text.
	 */
	private Date validFrom;
	private Date validTo;

	public SeqViewPersonAddress(Shell parent) {
		super(parent);
	}

	public void setValidFrom(Date value) { validFrom = value; }
	public void setValidTo(Date value) { validTo = value; }

	@Override
	protected SeqResult exec() {
		DomAddress a = getAddress();
		if (a == null)
			return SeqResult.SeqFailed;
		StringBuilder text = new StringBuilder(a.toString());
		// The phone and remark lines appear only when present, while the validity line is always
		// added.
		if (a.getPhone() != null)
			text.append(Text.DELIMITER).append(Resources.getString("VAddAddress.lblPhone")).append(": ").append(a.getPhone());
		if (a.getComment() != null)
			text.append(Text.DELIMITER).append(Resources.getString("VAddAddress.lblRemark")).append(": ").append(a.getComment());
		// For example, validFrom 2020-03-01 and no validTo pass "2020-03-01" and "" as the
		// message's two arguments.
		text.append(Text.DELIMITER).append(MessageFormat.format(Resources.getString("SeqViewPersonAddress.validity"), date(validFrom), date(validTo)));
		MessageDialog.openInformation(modalParent, Resources.getString("SeqViewPersonAddress"), text.toString());
		return SeqResult.SeqCompleted;
	}

	private static String date(Date d) {
		// MM is the month here (mm would be minutes); a new formatter is made on each call.
		return d == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}
