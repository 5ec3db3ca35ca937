/*
 * Lists the persons found by the search conditions given with setSearchCond, one row each; the
 * first row is chosen when the list is shown. The object id is the chosen row's person id, null
 * while no row is chosen; it is kept after the table is gone, so it can be read once the dialog
 * holding the view has closed.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class VSelectPersons extends View {
	private final PersonReadService personReadService = new PersonReadService();
	private String firstName;
	private String lastName;
	private Date birthDate;
	private String code;
	private boolean allCongregations;
	private List<DomPerson> persons;
	private DomTableViewer<DomPerson> vwrPersons;

	public VSelectPersons(Composite parent) {
		super(parent);
	}

	public void setSearchCond(String first, String last, Date birth, String code, boolean all) {
		firstName = first;
		lastName = last;
		birthDate = birth;
		this.code = code;
		allCongregations = all;
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		ServiceResult<List<DomPerson>> r = personReadService.searchPersons(firstName, lastName, birthDate, code, allCongregations);
		if (r.isFailure())
			throw new SQLException(r.getError().getMessage(), r.getError().getCause());
		persons = r.getValue();
	}

	@Override
	public void refresh() {
		vwrPersons.setSource(persons);
		if (persons != null && !persons.isEmpty())
			vwrPersons.getViewer().setSelection(new StructuredSelection(persons.get(0)), true);
	}

	@Override
	protected void initControls() {
		setLayout(new FillLayout());
		Table table = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String col : new String[] { Resources.getString("VSelectPersons.colLastName"), Resources.getString("VSelectPersons.colFirstName"),
				Resources.getString("VSelectPersons.colBirthDate"), Resources.getString("VSelectPersons.colCode") })
			new TableColumn(table, SWT.LEFT).setText(col);

		vwrPersons = new DomTableViewer<DomPerson>(table, new VPersonPreview.PersonLabelProvider());
		vwrPersons.getViewer().addSelectionChangedListener(e -> {
			DomPerson p = vwrPersons.getSelectedObject();
			setObjectID(p == null ? null : p.getId());
		});
	}
}
