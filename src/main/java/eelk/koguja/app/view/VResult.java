/*
 * The result list of the main window: one row per found person or record. A double-click opens
 * the row's preview; on a person row the context menu finds the person's relatives up to an asked
 * level, or lists the person's donations.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.seq.SeqFindRelatives;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.search.DonationResult;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.DonationEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Shows found results as a one-column table whose row text is each Result's getText. A
 * double-click hands the row's object id to the preview method for its type. On a person row the
 * context menu either asks for a level and runs SeqFindRelatives, or loads the person's donations
 * through the service and puts them in the table instead. setResults replaces the rows with a copy
 * of the given list, and null gives an empty table.
 */
public class VResult extends View {
	private static final Logger logger = LogManager.getLogger(VResult.class);
	private final DonationEditService donationEditService = new DonationEditService();

	public enum ResultMode {
		ClearExisting
	}

	/**
	 * The composite that double-clicked rows open in; the constructor's caller supplies it.
	 */
	private final VPreviewComposite preview;
	private DomTableViewer<Result> vwrResults;

	public VResult(Composite parent, VPreviewComposite preview) {
		super(parent);
		this.preview = preview;
	}

	@Override
	protected void initControls() {
		setLayout(new FillLayout());
		Table table = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		// Only this one column exists, and DomTableViewer.setSource packs it to the widest row
		// text each time results are set.
		new TableColumn(table, SWT.NONE);
		vwrResults = new DomTableViewer<Result>(table, new DomLabelProvider<Result>() {
			@Override
			public String getColumnText(Object element, int columnIndex) {
				return ((Result) element).getText();
			}
		});
		vwrResults.getViewer().addDoubleClickListener(e -> open(vwrResults.getSelectedObject()));

		Menu menu = new Menu(table);
		MenuItem itmRelatives = new MenuItem(menu, SWT.PUSH);
		itmRelatives.setText(Resources.getString("VResult.findRelatives"));
		// The cast holds because the MenuDetect listener below lets the menu open only while the
		// selected row is a PersonResult.
		itmRelatives.addListener(SWT.Selection, e -> findRelatives((PersonResult) vwrResults.getSelectedObject()));
		MenuItem itmDonations = new MenuItem(menu, SWT.PUSH);
		itmDonations.setText(Resources.getString("VResult.donations"));
		// The selected row's id is taken as a person id, which holds because the menu shows only
		// on person rows.
		itmDonations.addListener(SWT.Selection, e -> listDonations(vwrResults.getSelectedObject().getId()));
		// the menu is offered on person rows only
		table.addListener(SWT.MenuDetect, e -> e.doit = vwrResults.getSelectedObject() instanceof PersonResult);
		table.setMenu(menu);
	}

	public void setResults(List<? extends Result> results, ResultMode mode) {
		// A null list gives an empty table, so clearAllResults works through this method.
		vwrResults.setSource(results == null ? new ArrayList<Result>() : new ArrayList<Result>(results));
	}

	public void clearAllResults() {
		setResults(null, ResultMode.ClearExisting);
	}

	/** Opens the preview of the row's person or record. */
	private void open(Result r) {
		// Null comes when a double-click selects no row.
		if (r == null)
			return;
		BusinessObject o = r.getObject();
		// An object of any type not listed here opens nothing.
		if (o instanceof DomPerson)
			preview.addPerson(o.getId());
		else if (o instanceof DomBaptism)
			preview.addBaptism(o.getId());
		else if (o instanceof DomConfirmation)
			preview.addConfirmation(o.getId());
		else if (o instanceof DomWedding)
			preview.addWedding(o.getId());
		else if (o instanceof DomFuneral)
			preview.addFuneral(o.getId());
		else if (o instanceof DomDonation)
			preview.addDonation(o.getId());
	}

	private void findRelatives(PersonResult person) {
		// The validator accepts 1 to 99 without a leading zero: "7" and "42" pass, while "0", "07"
		// and "100" show the level text as the error and keep OK disabled.
		InputDialog dlg = new InputDialog(getShell(), Resources.getString("VResult.findRelatives"),
				Resources.getString("VResult.level"), "1", s -> s.matches("[1-9]\\d{0,1}") ? null : Resources.getString("VResult.level"));
		if (dlg.open() != Window.OK)
			return;
		// parseInt cannot fail here, since the validator let through only one or two digits.
		SeqFindRelatives seq = new SeqFindRelatives(getShell(), this, person.getId(), Integer.parseInt(dlg.getValue()));
		seq.setPersonResult(person);
		Sequence.execSequence(seq);
	}

	private void listDonations(int personId) {
		List<DonationResult> results = new ArrayList<DonationResult>();
		// The lambda only fills the local list, and the table is set after run returns.
		Operation.run(getShell(), true, p -> {
			ServiceResult<List<DomDonation>> r = donationEditService.listPersonDonations(personId);
			// On failure the error is shown and the list stays empty, so the table then ends up
			// empty.
			if (r.isFailure())
				ServiceErrorPresenter.show(r.getError(), logger, "Load");
			else
				r.getValue().forEach(d -> results.add(new DonationResult(d, null, null)));
		});
		setResults(results, ResultMode.ClearExisting);
	}
}
