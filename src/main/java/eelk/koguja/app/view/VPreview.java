/*
 * The base of the read-only previews in VPreviewComposite's tabs: one stored row of the preview's
 * table, the object id. load reads the row's versions and the current row, refresh shows it. The
 * history list names the versions newest first, entry 0 being the current one; setHistoryID and
 * loadHistory show the chosen one. Every version comes as column name -> value as text, which the
 * subclass shows in showRow.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.DomHistory;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.HistoryService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;

public abstract class VPreview extends View {
	private static final Logger logger = LogManager.getLogger(VPreview.class);
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	private final HistoryService historyService = new HistoryService();
	private List<DomHistory> history = new ArrayList<DomHistory>();
	private Map<String, String> row;
	private int historyID;

	public VPreview(Composite parent) {
		super(parent);
		// On GTK a tab folder sizes a new tab's page before it has laid the page out, which leaves
		// the page 1 x 1; such a page is fitted to the folder once the folder is laid out.
		parent.addListener(SWT.Resize, e -> fitPage(parent, 20));
	}

	private static void fitPage(Composite page, int tries) {
		if (page.isDisposed() || !(page.getParent() instanceof TabFolder) || page.getSize().x > 1)
			return;
		Rectangle area = ((TabFolder) page.getParent()).getClientArea();
		if (area.width > 1)
			page.setBounds(area);
		else if (tries > 0)
			page.getDisplay().timerExec(50, () -> fitPage(page, tries - 1));
	}

	/** The table whose rows the preview shows, as the services name it in the history. */
	protected abstract String getTableName();

	public abstract String getTitle();

	/** Fills the fields from a version of the row: column name -> value as text, null when empty. */
	protected abstract void showRow(Map<String, String> row);

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		// a failed load leaves nothing of the previous one to show
		history = new ArrayList<DomHistory>();
		row = null;
		history = value(historyService.listHistory(getTableName(), getObjectID()));
		if (history.isEmpty())
			throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
		row = value(historyService.getVersion(getTableName(), getObjectID(), 0));
	}

	@Override
	public void refresh() {
		if (row != null)
			showRow(row);
	}

	public List<String> getHistory() {
		List<String> list = new ArrayList<String>();
		for (DomHistory h : history) {
			String time = h.getModified() == null ? "" : h.getModified().toLocalDateTime().format(TIME);
			list.add(h.getId() == 0 ? MessageFormat.format(Resources.getString("VPreview.historyCurrent"), time)
					: MessageFormat.format(Resources.getString("VPreview.historyItem"), time, Util.d(h.getUserLogin()),
							Util.d(h.getModifiedComment())));
		}
		return list;
	}

	public void setHistoryID(int value) {
		historyID = value;
	}

	/** Shows the version chosen with setHistoryID; nothing when the load found no versions. */
	public void loadHistory() {
		if (historyID >= history.size())
			return;
		ServiceResult<Map<String, String>> r = historyService.getVersion(getTableName(), getObjectID(), history.get(historyID).getId());
		if (r.isFailure())
			ServiceErrorPresenter.show(r.getError(), logger, "Load");
		else
			showRow(r.getValue());
	}

	/** The current row as load read it; null before a load or after a failed one. */
	protected Map<String, String> getRow() {
		return row;
	}

	/** A label of the key and a read-only field beside it, for a two-column grid. */
	protected Text text(String key) {
		new Label(this, SWT.NONE).setText(Resources.getString(key));
		Text t = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return t;
	}

}
