/*
 * The main window's content: on the left the person search bar (first and last name, birth date,
 * personal code, all congregations), the congregation's groups and the result list; on the right
 * the previews.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VMain extends View {
	private static final Logger logger = LogManager.getLogger(VMain.class);
	private final PersonReadService personReadService = new PersonReadService();

	private Text txtFirstName;
	private Text txtLastName;
	private Text txtBirthDate;
	private Text txtCode;
	private Button chkAllCongregations;
	/**
	 * Fully qualified, because java.util.List is imported for the groups and results.
	 */
	private org.eclipse.swt.widgets.List lstGroups;
	/**
	 * Set by setGroups and only shown on the next refresh.
	 */
	private List<DomGroup> groups;
	private VResult vResult;
	private VPreviewComposite vPreview;

	public VMain(Composite parent) {
		super(parent);
	}

	@Override
	protected void initControls() {
		setLayout(new FillLayout());
		// The left side holds the search bar, groups and results; the right side holds the
		// previews.
		SashForm sash = new SashForm(this, SWT.HORIZONTAL);
		Composite left = new Composite(sash, SWT.NONE);
		left.setLayout(new GridLayout(2, false));
		txtFirstName = field(left, "VMain.lblFirstName");
		txtLastName = field(left, "VMain.lblLastName");
		txtBirthDate = field(left, "VMain.lblBirthDate");
		txtCode = field(left, "VMain.lblCode");
		// Its state is passed to the search as the last argument, to look beyond the current
		// congregation.
		chkAllCongregations = new Button(left, SWT.CHECK);
		chkAllCongregations.setText(Resources.getString("VMain.chkAllCongregations"));
		Button btnSearch = new Button(left, SWT.PUSH);
		btnSearch.setText(Resources.getString("VMain.btnSearch"));
		btnSearch.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		btnSearch.addListener(SWT.Selection, e -> search());
		// Pressing Enter in any of the four fields runs the same search as the button.
		for (Text t : new Text[] { txtFirstName, txtLastName, txtBirthDate, txtCode })
			t.addListener(SWT.DefaultSelection, e -> search());

		Label lblGroups = new Label(left, SWT.NONE);
		lblGroups.setText(Resources.getString("VMain.lblGroups"));
		lblGroups.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		lstGroups = new org.eclipse.swt.widgets.List(left, SWT.BORDER | SWT.V_SCROLL);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		// A fixed height keeps the group list small, so the result list, which grabs vertical
		// space, gets the rest of the column.
		gd.heightHint = 80;
		lstGroups.setLayoutData(gd);

		Composite right = new Composite(sash, SWT.NONE);
		right.setLayout(new FillLayout());
		// Made before the result list, because VResult takes the preview in its constructor.
		vPreview = new VPreviewComposite(right);
		vResult = new VResult(left, vPreview);
		// Spans both grid columns, and as the last child it sits below the group list.
		vResult.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// The left side gets one third of the width, the previews two thirds.
		sash.setWeights(1, 2);
	}

	private static Text field(Composite parent, String key) {
		// Label and text take one row of the two-column grid.
		new Label(parent, SWT.NONE).setText(Resources.getString(key));
		Text t = new Text(parent, SWT.BORDER);
		t.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return t;
	}

	public VResult getResultComposite() { return vResult; }
	public VPreviewComposite getPreviewComposite() { return vPreview; }

	public void setGroups(List<DomGroup> value) { groups = value; }

	@Override
	public void refresh() {
		// Cleared first, so a repeated refresh does not list the groups twice.
		lstGroups.removeAll();
		if (groups != null)
			groups.forEach(g -> lstGroups.add(g.toString()));
	}

	/** Finds the persons matching the search bar and shows them in the result list. */
	private void search() {
		Date birth;
		try {
			// Parsed before the search starts, so a wrong date stops it with a message and the
			// result list stays as it was.
			birth = Util.date(txtBirthDate.getText());
		} catch (IllegalArgumentException e) {
			GuiUtil.informationDialog(getShell(), "VMain.errBirthDate");
			return;
		}
		// Filled by the work below; Operation.run runs it on this thread and returns only when it
		// has finished, so the list is complete at setResults.
		List<PersonResult> results = new ArrayList<PersonResult>();
		Operation.run(getShell(), true, p -> {
			// The length of the search is not known, so the progress bar has no fixed end.
			p.beginTask(Resources.getString("Msg.SeqSearch.performingSearch"), IProgressMonitor.UNKNOWN);
			ServiceResult<List<DomPerson>> r = personReadService.searchPersons(txtFirstName.getText(), txtLastName.getText(),
					birth, txtCode.getText(), chkAllCongregations.getSelection());
			// On failure the error is shown and the list stays empty, so the result list ends up
			// cleared.
			if (r.isFailure())
				ServiceErrorPresenter.show(r.getError(), logger, "Search");
			else
				r.getValue().forEach(person -> results.add(new PersonResult(person, congregationName(person.getCongregationId()))));
			p.done();
		});
		// Runs after a failed search as well, with the empty list.
		vResult.setResults(results, VResult.ResultMode.ClearExisting);
	}

	/** The name of one of the user's congregations; null for another one. */
	private static String congregationName(int id) {
		// No congregation list gives null, as does an id that matches none of them; with several
		// matches the first one's name is taken.
		return Configuration.congregations == null ? null : Configuration.congregations.stream().filter(g -> g.getId() == id)
				.map(DomCongregation::getName).findFirst().orElse(null);
	}
}
