/*
 * The base of the church-book record and donation previews: a read-only labelled field per shown
 * column of the record's row (true/false as yes/no) and a title of the record's kind and name.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.util.Map;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public abstract class VRecordPreview extends VPreview {
	// set in initControls, which runs in View's constructor: no initializer may reset it
	private Text[] texts;

	public VRecordPreview(Composite parent) {
		super(parent);
	}

	/** The shown columns, each followed by its label key; called before the subclass is initialized. */
	protected abstract String[] getColumns();

	/** The key of the record's kind in the title. */
	protected abstract String getKindKey();

	/** The name in the title, from the current row. */
	protected String getName(Map<String, String> row) {
		return name(row, "first_name", "last_name");
	}

	@Override
	public String getTitle() {
		String kind = Resources.getString(getKindKey());
		return getRow() == null ? kind : kind + ": " + getName(getRow());
	}

	@Override
	protected void showRow(Map<String, String> row) {
		String[] columns = getColumns();
		for (int i = 0; i < texts.length; i++) {
			String v = row.get(columns[2 * i]);
			texts[i].setText("true".equals(v) ? Resources.getString("Record.yes")
					: "false".equals(v) ? Resources.getString("Record.no") : Util.d(v));
		}
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(2, false));
		String[] columns = getColumns();
		texts = new Text[columns.length / 2];
		for (int i = 0; i < texts.length; i++)
			texts[i] = text(columns[2 * i + 1]);
	}

	/** The row's first and last name columns joined, empty ones left out. */
	protected static String name(Map<String, String> row, String first, String last) {
		return (Util.d(row.get(first)) + " " + Util.d(row.get(last))).trim();
	}
}
