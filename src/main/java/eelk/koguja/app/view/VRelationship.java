/*
 * Edits a relationship of a person: the person (setPersonId; the card the dialog is opened from),
 * the other person (typed names, then Select… chooses one with SeqSelectPerson), which of the two is
 * person1 of the type (the parent, grandparent or godparent), the type, comment and validity.
 * With an object id the stored relationship is edited, without one a new relationship is made.
 * Dates are typed as yyyy-mm-dd.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.seq.SeqSelectPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * load reads the type list, the relationship and both persons; refresh fills the controls; collect
 * checks them and copies them into the relationship; endRelationship is an alternative to collect;
 * save chooses create, end or update from the mode and the ended flag.
 */
public class VRelationship extends VEdit {
	private static final Logger logger = LogManager.getLogger(VRelationship.class);
	private final RelationshipService relationshipService = new RelationshipService();
	private final PersonReadService personReadService = new PersonReadService();

	/**
	 * Given by setPersonId before load; for a stored relationship, load overwrites it with the id
	 * of the side it matches.
	 */
	private Integer personId;
	private DomRelationship relationship;
	private DomPerson person;
	private DomPerson other;
	/**
	 * Built from the keys and values of one map, which iterate in the same order, so combo item i
	 * has the type id typeIds.get(i).
	 */
	private List<Integer> typeIds;
	private List<String> typeNames;
	/** Set once collect succeeded or a stored relationship was ended: save stores only then. */
	private boolean ready;
	/**
	 * Set by endRelationship for a stored relationship; save then sends only the id and end date
	 * instead of a full update.
	 */
	private boolean ended;

	private Text txtPerson;
	private Text txtFirstName;
	private Text txtLastName;
	private Label lblOther;
	private Button chkOtherIsPerson1;
	private Combo cmbType;
	private Text txtComment;
	private Text txtValidFrom;
	private Text txtValidTo;

	public VRelationship(Composite parent) {
		super(parent);
	}

	/** The person whose relationship this is; for a stored one without it, person1. */
	public void setPersonId(Integer value) { personId = value; }

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		Map<Integer, String> types = value(relationshipService.listTypes());
		typeIds = new ArrayList<Integer>(types.keySet());
		typeNames = new ArrayList<String>(types.values());

		// Zero stands for no other person, which is the case for a new relationship until Select…
		// picks one.
		int otherId = 0;
		if (getObjectID() != null) {
			setMode(SaveMode.SaveUpdate);
			relationship = value(relationshipService.loadRelationship(getObjectID()));
			if (relationship == null)
				throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
			// Example: person1 5, person2 9. A personId of 9 keeps 9 as the person and 5 as the
			// other; a personId of null, 5 or any other id makes 5 the person and 9 the other.
			boolean second = personId != null && personId == relationship.getPerson2Id();
			personId = second ? relationship.getPerson2Id() : relationship.getPerson1Id();
			otherId = second ? relationship.getPerson1Id() : relationship.getPerson2Id();
		} else {
			setMode(SaveMode.SaveAdd);
			relationship = new DomRelationship();
		}
		// A new relationship therefore needs setPersonId before load; the person must exist in
		// both modes.
		person = value(personReadService.getPerson(personId));
		if (person == null)
			throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
		other = otherId > 0 ? value(personReadService.getPerson(otherId)) : null;
	}

	@Override
	public void refresh() {
		// There is nothing to show before a successful load.
		if (relationship == null)
			return;
		txtPerson.setText(describe(person));
		showOther();
		// Ticked only when the other person is already person1, so it is unticked for a new
		// relationship.
		chkOtherIsPerson1.setSelection(other != null && other.getId() == relationship.getPerson1Id());
		cmbType.setItems(typeNames.toArray(new String[0]));
		// indexOf gives -1 when the type id is not in the list, as for a new relationship; SWT
		// ignores that index, no type is selected, and collect then asks for one.
		cmbType.select(typeIds.indexOf(relationship.getTypeId()));
		txtComment.setText(Util.d(relationship.getComment()));
		txtValidFrom.setText(relationship.getValidFrom() == null ? "" : relationship.getValidFrom().toString());
		txtValidTo.setText(relationship.getValidTo() == null ? "" : relationship.getValidTo().toString());
	}

	@Override
	public boolean collect() {
		// Both flags are cleared first, so a failed collect leaves save storing nothing.
		ready = ended = false;
		if (other == null) {
			GuiUtil.informationDialog(getShell(), "Err.VRelationship.NoPerson");
			return false;
		}
		if (cmbType.getSelectionIndex() < 0) {
			GuiUtil.informationDialog(getShell(), "Err.VRelationship.NoType");
			return false;
		}
		// If validFrom parses and validTo does not, validFrom is already set on the relationship;
		// ready stays false, so it is not stored.
		try {
			relationship.setValidFrom(Util.date(txtValidFrom.getText()));
			relationship.setValidTo(Util.date(txtValidTo.getText()));
		} catch (IllegalArgumentException e) {
			GuiUtil.informationDialog(getShell(), "Err.VRelationship.Date");
			return false;
		}
		// Ticked with person 5 and other 9 gives person1 9 and person2 5; unticked gives the
		// reverse.
		boolean otherFirst = chkOtherIsPerson1.getSelection();
		relationship.setPerson1Id(otherFirst ? other.getId() : person.getId());
		relationship.setPerson2Id(otherFirst ? person.getId() : other.getId());
		// The selected combo index picks the id at the same position, since the items came from
		// typeNames.
		relationship.setTypeId(typeIds.get(cmbType.getSelectionIndex()));
		relationship.setComment(Util.c(txtComment.getText()));
		ready = true;
		return true;
	}

	/**
	 * A stored relationship gets today as its end date unless it has one, and nothing else of the
	 * fields is taken; a new one is taken from the fields first, so it can be stored as ended.
	 */
	public void endRelationship() {
		// A stored relationship skips collect, so typed changes and the checks are ignored; a new
		// one must pass collect, or ready stays false and nothing gets an end date.
		ended = getMode() == SaveMode.SaveUpdate;
		ready = ended || collect();
		// An end date already set, whether typed or stored, is kept; otherwise it is today by the
		// system clock.
		if (ready && relationship.getValidTo() == null)
			relationship.setValidTo(Date.valueOf(LocalDate.now()));
	}

	@Override
	public boolean save(IProgressMonitor p) throws SQLException {
		// Nothing is written unless the last collect succeeded or an end was prepared.
		if (!ready)
			return false;
		if (getMode() == SaveMode.SaveAdd) {
			// The id returned by the service is kept on the relationship and becomes the view's
			// object id.
			relationship.setId(value(relationshipService.createRelationship(relationship)));
			setObjectID(relationship.getId());
		} else if (ended)
			value(relationshipService.endRelationship(relationship.getId(), relationship.getValidTo()));
		else
			value(relationshipService.updateRelationship(relationship));
		return true;
	}

	private void selectPerson() {
		SeqSelectPerson seq = new SeqSelectPerson(getShell());
		// The typed first and last names are the search condition.
		seq.setSearchCond(txtFirstName.getText(), txtLastName.getText(), null, null, false);
		// Any outcome but completion, such as cancelling, keeps the current other person.
		if (Sequence.execSequence(seq) != Sequence.SeqResult.SeqCompleted)
			return;
		// The chosen person is read by id; on failure the error is shown and the other person
		// stays unchanged.
		ServiceResult<DomPerson> r = personReadService.getPerson(seq.getPersonId());
		if (r.isFailure())
			ServiceErrorPresenter.show(r.getError(), logger, "Load");
		else {
			other = r.getValue();
			showOther();
		}
	}

	private void showOther() {
		// With no one chosen the typed names are kept; a chosen person's names replace them.
		if (other != null) {
			txtFirstName.setText(Util.d(other.getFirstName()));
			txtLastName.setText(Util.d(other.getLastName()));
		}
		lblOther.setText(other == null ? Resources.getString("VRelationship.notChosen") : describe(other));
	}

	private static String describe(DomPerson p) {
		// Adds the birth date in parentheses when it is known; otherwise just the person's text.
		return p + (p.getBirthDate() == null ? "" : " (" + p.getBirthDate() + ")");
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(2, false));

		// row adds the label cell and returns this view, so the field becomes the second cell of
		// the same grid row.
		txtPerson = new Text(row(Resources.getString("VRelationship.lblPerson")), SWT.BORDER | SWT.READ_ONLY);
		txtPerson.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite names = new Composite(row(Resources.getString("VRelationship.lblOther")), SWT.NONE);
		// Three columns put the first name, last name and Select… button on one line.
		names.setLayout(new GridLayout(3, false));
		names.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtFirstName = new Text(names, SWT.BORDER);
		txtFirstName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtFirstName.setMessage(Resources.getString("VRelationship.firstName"));
		txtLastName = new Text(names, SWT.BORDER);
		txtLastName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtLastName.setMessage(Resources.getString("VRelationship.lastName"));
		Button btnSelect = new Button(names, SWT.PUSH);
		btnSelect.setText(Resources.getString("VRelationship.btnSelect"));
		btnSelect.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectPerson();
			}
		});

		// An empty label cell, so the chosen person's description and the checkbox below sit in
		// the second column under the name fields.
		lblOther = new Label(row(null), SWT.NONE);
		lblOther.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		chkOtherIsPerson1 = new Button(row(null), SWT.CHECK);
		chkOtherIsPerson1.setText(Resources.getString("VRelationship.chkOtherIsPerson1"));

		cmbType = new Combo(row(Resources.getString("VRelationship.lblType")), SWT.READ_ONLY);
		cmbType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtComment = new Text(row(Resources.getString("VRelationship.lblComment")), SWT.BORDER);
		txtComment.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtValidFrom = new Text(row(Resources.getString("VRelationship.lblValidFrom")), SWT.BORDER);
		// A fixed width hint of 100 pixels instead of filling the row.
		txtValidFrom.setLayoutData(new GridData(100, SWT.DEFAULT));
		txtValidTo = new Text(row(Resources.getString("VRelationship.lblValidTo")), SWT.BORDER);
		txtValidTo.setLayoutData(new GridData(100, SWT.DEFAULT));
	}

	/** Puts a label with the text (none when null) in the first column; the second is this view. */
	private Composite row(String text) {
		// The label is created before the caller's control, which keeps the label in the first
		// column, since the grid fills cells in creation order.
		Label l = new Label(this, SWT.NONE);
		if (text != null)
			l.setText(text);
		return this;
	}
}
