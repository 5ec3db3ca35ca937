/*
 * The validity period of an address: from and to dates typed as yyyy-mm-dd, either may be empty.
 * refresh shows the dates; collect takes them from the fields and refuses a date it cannot read or
 * a start after the end.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VValidityPeriod extends View {
	private Date validFrom;
	private Date validTo;
	private Text txtValidFrom;
	private Text txtValidTo;

	public VValidityPeriod(Composite parent) {
		super(parent);
	}

	public Date getValidFrom() { return validFrom; }
	public void setValidFrom(Date value) { validFrom = value; }
	public Date getValidTo() { return validTo; }
	public void setValidTo(Date value) { validTo = value; }

	@Override
	protected void initControls() {
		setLayout(new GridLayout(2, false));
		txtValidFrom = field("VValidityPeriod.lblValidFrom");
		txtValidTo = field("VValidityPeriod.lblValidTo");
	}

	private Text field(String key) {
		new Label(this, SWT.NONE).setText(Resources.getString(key));
		Text txt = new Text(this, SWT.BORDER);
		txt.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txt.setMessage("yyyy-mm-dd");
		return txt;
	}

	@Override
	public void refresh() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		txtValidFrom.setText(validFrom == null ? "" : f.format(validFrom));
		txtValidTo.setText(validTo == null ? "" : f.format(validTo));
	}

	public boolean collect() {
		try {
			java.sql.Date from = Util.date(txtValidFrom.getText()), to = Util.date(txtValidTo.getText());
			if (from != null && to != null && from.after(to))
				throw new IllegalArgumentException();
			validFrom = from;
			validTo = to;
			return true;
		} catch (IllegalArgumentException e) {
			GuiUtil.informationDialog(getShell(), "Err.VValidityPeriod.Date");
			return false;
		}
	}
}
