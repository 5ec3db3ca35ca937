/*
 * The preview of a person: the person's fields (of the chosen version), father, mother and current
 * spouse, the person's church-book records, children and other relatives. VPreviewComposite listens
 * to double-clicks on the relatives' fields and the tables; an empty father, mother or spouse field
 * is then filled by creating that person.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The person's own fields come from the versioned row that VPreview reads, so choosing another
 * version changes only them; father, mother, spouse, children, relatives and records stay as load
 * read them.
 */
public class VPersonPreview extends VPreview {
	/** The record types' names by DomShortEvent type. */
	public static final String[] EVENT_KEYS = { "VPersonPreview.event0", "VPersonPreview.event1", "VPersonPreview.event2",
			"VPersonPreview.event3" };
	private final PersonReadService personReadService = new PersonReadService();

	/**
	 * Null before the first load; getTitle then shows the generic caption instead of the person.
	 */
	public DomPerson selectedPerson;
	private DomPerson father;
	private DomPerson mother;
	private DomPerson spouse;
	private List<DomPerson> children;
	private List<DomPerson> relatives;
	private List<DomShortEvent> events;

	private Text txtFirstName;
	private Text txtLastName;
	private Text txtBirthDate;
	private Text txtDeathDate;
	private Text txtSex;
	private Text txtCode;
	private Text txtFather;
	private Text txtMother;
	private Text txtSpouse;
	private Table tblEvents;
	private Table tblChildren;
	private Table tblRelatives;
	private DomTableViewer<DomShortEvent> vwrEvents;
	private DomTableViewer<DomPerson> vwrChildren;
	private DomTableViewer<DomPerson> vwrRelatives;

	public VPersonPreview(Composite parent) {
		super(parent);
	}

	@Override
	protected String getTableName() {
		return "person";
	}

	@Override
	public String getTitle() {
		return selectedPerson == null ? Resources.getString("VPersonPreview") : selectedPerson.toString();
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		// Runs first: it reads the row's versions and throws ObjectNotFound when there are none,
		// so a missing person stops the load before the reads below.
		super.load(p);
		int id = getObjectID();
		selectedPerson = value(personReadService.getPerson(id));
		// Cleared so that a reload does not keep a parent of the previously loaded person when the
		// new one has no parent of that sex.
		father = mother = null;
		// the first parent of each sex; one of unknown sex counts as the father
		for (DomPerson parent : value(personReadService.getParents(id))) {
			// Sex 1 is female; a null sex fails the equals check and is treated like male. Parents
			// A (no sex), B (1) and C (0) give father A and mother B; C is dropped because a
			// father is already set.
			boolean female = Integer.valueOf(1).equals(parent.getSex());
			if (female && mother == null)
				mother = parent;
			else if (!female && father == null)
				father = parent;
		}
		spouse = value(personReadService.getSpouse(id));
		children = value(personReadService.getChildren(id));
		relatives = value(personReadService.getRelatives(id));
		events = value(personReadService.getEvents(id));
	}

	@Override
	public void refresh() {
		// The person's own fields come from the row through showRow; the relatives and tables come
		// from what load read.
		super.refresh();
		// An empty text lets the missing-person hint set in initControls show.
		txtFather.setText(father == null ? "" : father.toString());
		txtMother.setText(mother == null ? "" : mother.toString());
		txtSpouse.setText(spouse == null ? "" : spouse.toString());
		vwrEvents.setSource(events);
		vwrChildren.setSource(children);
		vwrRelatives.setSource(relatives);
	}

	@Override
	protected void showRow(Map<String, String> row) {
		txtFirstName.setText(Util.d(row.get("first_name")));
		txtLastName.setText(Util.d(row.get("last_name")));
		txtBirthDate.setText(Util.d(row.get("birth_date")));
		txtDeathDate.setText(Util.d(row.get("death_date")));
		String sex = row.get("sex");
		// The stored row gives sex as text: "0" shows as male, any other value as female, and null
		// as an empty field.
		txtSex.setText(sex == null ? "" : "0".equals(sex) ? Resources.getString("VPersonPreview.male") : Resources.getString("VPersonPreview.female"));
		txtCode.setText(Util.d(row.get("code")));
	}

	@Override
	protected void initControls() {
		// Each text call adds a label and a field as one grid row; the tables span both columns.
		setLayout(new GridLayout(2, false));
		txtFirstName = text("VPersonPreview.lblFirstName");
		txtLastName = text("VPersonPreview.lblLastName");
		txtBirthDate = text("VPersonPreview.lblBirthDate");
		txtDeathDate = text("VPersonPreview.lblDeathDate");
		txtSex = text("VPersonPreview.lblSex");
		txtCode = text("VPersonPreview.lblCode");
		txtFather = text("VPersonPreview.lblFather");
		txtMother = text("VPersonPreview.lblMother");
		txtSpouse = text("VPersonPreview.lblSpouse");
		for (Text t : new Text[] { txtFather, txtMother, txtSpouse })
			t.setMessage(Resources.getString("VPersonPreview.missing"));

		// Four header columns, matching the provider's cases 0 to 3; the default case fills the
		// congregation column.
		tblEvents = table("VPersonPreview.lblEvents", "VPersonPreview.colRecord", "VPersonPreview.colDate", "VPersonPreview.colDocNr",
				"VPersonPreview.colCongregation");
		vwrEvents = new DomTableViewer<DomShortEvent>(tblEvents, new DomLabelProvider<DomShortEvent>() {
			@Override
			public String getColumnText(Object element, int column) {
				DomShortEvent e = (DomShortEvent) element;
				switch (column) {
				case 0: return Resources.getString(EVENT_KEYS[e.getType()]);
				// A record without a date shows an empty cell rather than the text null.
				case 1: return e.getDate() == null ? "" : e.getDate().toString();
				case 2: return Util.d(e.getDocNr());
				default: return Util.d(e.getCongregationName());
				}
			}
		});
		// Three header columns, so the shared provider's fourth case, the code, gets no column
		// here.
		tblChildren = table("VPersonPreview.lblChildren", "VPersonPreview.lblLastName", "VPersonPreview.lblFirstName",
				"VPersonPreview.lblBirthDate");
		vwrChildren = new DomTableViewer<DomPerson>(tblChildren, new PersonLabelProvider());
		tblRelatives = table("VPersonPreview.lblRelatives", "VPersonPreview.lblLastName", "VPersonPreview.lblFirstName",
				"VPersonPreview.lblBirthDate");
		vwrRelatives = new DomTableViewer<DomPerson>(tblRelatives, new PersonLabelProvider());
	}

	/** A label of the key above a table, across both columns, with columns of the keys. */
	private Table table(String key, String... columnKeys) {
		Label l = new Label(this, SWT.NONE);
		l.setText(Resources.getString(key));
		// Spans both grid columns so the table below it starts at the left edge.
		l.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// One row can be selected at a time, and the whole row is highlighted.
		Table t = new Table(this, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// A starting height of 80 pixels; the vertical grab lets the three tables share any extra
		// height.
		gd.heightHint = 80;
		t.setLayoutData(gd);
		for (String c : columnKeys)
			new TableColumn(t, SWT.LEFT).setText(Resources.getString(c));
		return t;
	}

	/** A person's last name, first name, birth date and code, one per column; also for VSelectPersons. */
	static class PersonLabelProvider extends DomLabelProvider<DomPerson> {
		/**
		 * Column 3 and any higher index fall to the default case and show the code.
		 */
		@Override
		public String getColumnText(Object element, int column) {
			DomPerson p = (DomPerson) element;
			switch (column) {
			case 0: return Util.d(p.getLastName());
			case 1: return Util.d(p.getFirstName());
			case 2: return p.getBirthDate() == null ? "" : p.getBirthDate().toString();
			default: return Util.d(p.getCode());
			}
		}
	}

	/**
	 * Accessors for the relatives' fields, the tables and their viewers, so code outside the view
	 * can react to them; the person getters return what the last load found.
	 */
	public Text getTxtFather() { return txtFather; }
	public Text getTxtMother() { return txtMother; }
	public Text getTxtSpouse() { return txtSpouse; }
	public Table getTblEvents() { return tblEvents; }
	public Table getTblChildren() { return tblChildren; }
	public Table getTblRelatives() { return tblRelatives; }
	public DomTableViewer<DomShortEvent> getVwrEvents() { return vwrEvents; }
	public DomTableViewer<DomPerson> getVwrChildren() { return vwrChildren; }
	public DomTableViewer<DomPerson> getVwrRelatives() { return vwrRelatives; }
	public DomPerson getFather() { return father; }
	public DomPerson getMother() { return mother; }
	public DomPerson getSpouse() { return spouse; }
}
