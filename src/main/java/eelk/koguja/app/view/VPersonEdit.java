/*
 * The person card. Tabs: Person (the person's fields), Addresses (VAddressList, saved with the
 * person), Relationships (the person's relationships; New and Edit open DlgRelationship for this
 * person) and Records (the person's church-book records; a date and a button per kind run that
 * kind's SeqPerson*Search and open the record's edit dialog on the found or new record). The
 * Relationships and Records buttons work once the person is saved. With an object id the person is
 * loaded for an update; without one the person in the public field (or an empty one) is added.
 * markLoaded keeps a snapshot of the input that the card saves, which hasChanged and
 * hasUnsavedChanges compare.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.dlg.DlgBaptismEdit;
import eelk.koguja.app.dlg.DlgConfirmationEdit;
import eelk.koguja.app.dlg.DlgEdit;
import eelk.koguja.app.dlg.DlgFuneralEdit;
import eelk.koguja.app.dlg.DlgRelationship;
import eelk.koguja.app.dlg.DlgWeddingEdit;
import eelk.koguja.app.seq.SeqPersonBaptismSearch;
import eelk.koguja.app.seq.SeqPersonConfSearch;
import eelk.koguja.app.seq.SeqPersonEventSearch;
import eelk.koguja.app.seq.SeqPersonFuneralSearch;
import eelk.koguja.app.seq.SeqPersonWeddingSearch;
import eelk.koguja.app.seq.SeqReportPersonDetails;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.FormSnapshot;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRecord;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonEditService;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class VPersonEdit extends VEdit {
	private static final Logger logger = LogManager.getLogger(VPersonEdit.class);
	private final PersonReadService personReadService = new PersonReadService();
	private final PersonEditService personEditService = new PersonEditService();
	private final RelationshipService relationshipService = new RelationshipService();

	/** The edited person; DlgPersonEdit.open(person) puts a new person here for load to use. */
	public DomPerson person;
	private Map<Integer, String> types;
	private List<DomRelationship> relationships;
	private List<DomShortEvent> events;
	private String loadedSnapshot;
	private boolean readOnly;

	private Composite tabPerson;
	private Text txtFirstName;
	private Text txtLastName;
	private Text txtBirthDate;
	private Text txtDeathDate;
	private Combo cmbSex;
	private Text txtCode;
	private VAddressList vwAddresses;
	private DomTableViewer<DomRelationship> vwrRelationships;
	private DomTableViewer<DomShortEvent> vwrEvents;
	private Text txtRecordDate;
	// Filled by initControls, which runs before this class's field initialisers.
	private List<Button> storedOnly;

	public VPersonEdit(Composite parent) {
		super(parent);
	}

	public DomPerson getPerson() {
		return person;
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		if (getObjectID() != null) {
			setMode(ISave.SaveMode.SaveUpdate);
			person = value(personReadService.getPerson(getObjectID()));
			if (person == null)
				throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
		} else {
			setMode(ISave.SaveMode.SaveAdd);
			if (person == null)
				person = new DomPerson();
		}
		// A new address is prefilled from the person's congregation.
		vwAddresses.setPrefillCong(person.getId() > 0 ? person.getCongregationId() : Configuration.congregation.getId());
		vwAddresses.setObjectID(getObjectID());
		vwAddresses.load(p);
		loadLists();
	}

	private void loadLists() throws SQLException {
		boolean stored = person.getId() > 0;
		types = value(relationshipService.listTypes());
		relationships = stored ? value(relationshipService.listRelationships(person.getId())) : null;
		events = stored ? value(personReadService.getEvents(person.getId())) : null;
	}

	@Override
	public void refresh() {
		// DlgPersonEdit refreshes after a failed load as well.
		if (person == null)
			return;
		txtFirstName.setText(Util.d(person.getFirstName()));
		txtLastName.setText(Util.d(person.getLastName()));
		txtBirthDate.setText(person.getBirthDate() == null ? "" : person.getBirthDate().toString());
		txtDeathDate.setText(person.getDeathDate() == null ? "" : person.getDeathDate().toString());
		cmbSex.select(person.getSex() == null ? 0 : person.getSex() + 1);
		txtCode.setText(Util.d(person.getCode()));
		vwAddresses.refresh();
		showLists();
		updateButtons();
	}

	private void showLists() {
		vwrRelationships.setSource(relationships);
		vwrEvents.setSource(events);
	}

	@Override
	public boolean collect() {
		try {
			Date birth = date(txtBirthDate, false);
			Date death = date(txtDeathDate, false);
			person.setFirstName(Util.c(txtFirstName.getText()));
			person.setLastName(Util.c(txtLastName.getText()));
			person.setBirthDate(birth);
			person.setDeathDate(death);
			person.setSex(cmbSex.getSelectionIndex() < 1 ? null : cmbSex.getSelectionIndex() - 1);
			person.setCode(Util.c(txtCode.getText()));
			return true;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/** Saves the person and the address list in one service call. */
	@Override
	public boolean save(IProgressMonitor p) throws SQLException {
		value(personEditService.savePerson(person, vwAddresses.getAddressList(), vwAddresses.getDeletedAddressIds()));
		return true;
	}

	public void setReadOnly(boolean value) {
		readOnly = value;
		for (Text t : new Text[] { txtFirstName, txtLastName, txtBirthDate, txtDeathDate, txtCode })
			t.setEditable(!value);
		cmbSex.setEnabled(!value);
		vwAddresses.setReadOnly(value);
		updateButtons();
	}

	public void markLoaded() {
		loadedSnapshot = snapshot();
	}

	/** Whether the input differs from what was loaded; the same test as hasUnsavedChanges. */
	public boolean hasChanged() {
		return hasUnsavedChanges();
	}

	public boolean hasUnsavedChanges() {
		return loadedSnapshot != null && !loadedSnapshot.equals(snapshot());
	}

	/**
	 * The input that the card saves: the Person and Addresses tabs. Relationships and records are
	 * saved by their own dialogs, and the Records tab's date only steers the record search.
	 */
	private String snapshot() {
		return FormSnapshot.of(tabPerson) + FormSnapshot.of(vwAddresses);
	}

	private void updateButtons() {
		boolean stored = !readOnly && person != null && person.getId() > 0;
		for (Button b : storedOnly)
			b.setEnabled(stored);
		txtRecordDate.setEnabled(stored);
	}

	private void editRelationship(boolean isNew) {
		DomRelationship selected = vwrRelationships.getSelectedObject();
		if (!isNew && selected == null)
			return;
		DlgRelationship dlg = new DlgRelationship(getShell());
		dlg.create();
		if (!isNew)
			dlg.getView().setObjectID(selected.getId());
		dlg.getView().setPersonId(person.getId());
		dlg.open();
		reloadLists();
	}

	/** Finds or creates the person's record of the search's kind on the typed date and opens it in the dialog. */
	private <T extends DomRecord> void editRecord(SeqPersonEventSearch<T> seq, DlgEdit dlg, Supplier<VRecordEdit<T>> view) {
		try {
			seq.setEventDate(date(txtRecordDate, true));
		} catch (IllegalArgumentException e) {
			return;
		}
		seq.setPerson(person);
		if (Sequence.execSequence(seq) != Sequence.SeqResult.SeqCompleted)
			return;
		dlg.create();
		view.get().setRecord(seq.getEvent());
		dlg.open();
		reloadLists();
	}

	private void reloadLists() {
		try {
			loadLists();
		} catch (SQLException e) {
			SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
		}
		// Only the lists, so that unsaved input stays.
		showLists();
	}

	/** The field's date; a blank one is null unless required. A wrong one is named to the user and thrown. */
	private Date date(Text t, boolean required) {
		try {
			Date d = Util.date(t.getText());
			if (d == null && required)
				throw new IllegalArgumentException();
			return d;
		} catch (IllegalArgumentException e) {
			GuiUtil.informationDialog(getShell(), "Err.VPersonEdit.Date");
			t.setFocus();
			throw e;
		}
	}

	@Override
	protected void initControls() {
		setLayout(new FillLayout());
		TabFolder folder = new TabFolder(this, SWT.NONE);

		tabPerson = tab(folder, "VPersonEdit.tabPerson", 2);
		txtFirstName = text(tabPerson, "VPersonPreview.lblFirstName");
		txtLastName = text(tabPerson, "VPersonPreview.lblLastName");
		txtBirthDate = text(tabPerson, "VPersonPreview.lblBirthDate");
		txtDeathDate = text(tabPerson, "VPersonPreview.lblDeathDate");
		new Label(tabPerson, SWT.NONE).setText(Resources.getString("VPersonPreview.lblSex"));
		cmbSex = new Combo(tabPerson, SWT.READ_ONLY);
		cmbSex.setItems("", Resources.getString("VPersonPreview.male"), Resources.getString("VPersonPreview.female"));
		txtCode = text(tabPerson, "VPersonPreview.lblCode");

		vwAddresses = new VAddressList(folder);
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(Resources.getString("VPersonEdit.tabAddresses"));
		item.setControl(vwAddresses);

		Composite tabRelationships = tab(folder, "VPersonEdit.tabRelationships", 2);
		vwrRelationships = new DomTableViewer<DomRelationship>(table(tabRelationships, 2, "VPersonEdit.colRelationship",
				"VPersonEdit.colComment"), new DomLabelProvider<DomRelationship>() {
					@Override
					public String getColumnText(Object element, int column) {
						DomRelationship r = (DomRelationship) element;
						return column == 0 ? SeqReportPersonDetails.relationText(r, person, types.get(r.getTypeId())) : Util.d(r.getComment());
					}
				});
		button(tabRelationships, Resources.getGenString("New"), () -> editRelationship(true));
		button(tabRelationships, Resources.getGenString("Edit"), () -> editRelationship(false));

		Composite tabRecords = tab(folder, "VPersonEdit.tabRecords", 6);
		vwrEvents = new DomTableViewer<DomShortEvent>(table(tabRecords, 6, "VPersonPreview.colRecord", "VPersonPreview.colDate",
				"VPersonPreview.colDocNr", "VPersonPreview.colCongregation"), new DomLabelProvider<DomShortEvent>() {
					@Override
					public String getColumnText(Object element, int column) {
						DomShortEvent e = (DomShortEvent) element;
						switch (column) {
						case 0: return Resources.getString(VPersonPreview.EVENT_KEYS[e.getType()]);
						case 1: return e.getDate() == null ? "" : e.getDate().toString();
						case 2: return Util.d(e.getDocNr());
						default: return Util.d(e.getCongregationName());
						}
					}
				});
		new Label(tabRecords, SWT.NONE).setText(Resources.getString("VPersonEdit.lblRecordDate"));
		txtRecordDate = new Text(tabRecords, SWT.BORDER);
		txtRecordDate.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button(tabRecords, Resources.getString("VPersonPreview.event0"), () -> {
			DlgBaptismEdit dlg = new DlgBaptismEdit(getShell());
			editRecord(new SeqPersonBaptismSearch(getShell()), dlg, dlg::getView);
		});
		button(tabRecords, Resources.getString("VPersonPreview.event1"), () -> {
			DlgConfirmationEdit dlg = new DlgConfirmationEdit(getShell());
			editRecord(new SeqPersonConfSearch(getShell()), dlg, dlg::getView);
		});
		button(tabRecords, Resources.getString("VPersonPreview.event3"), () -> {
			DlgWeddingEdit dlg = new DlgWeddingEdit(getShell());
			editRecord(new SeqPersonWeddingSearch(getShell()), dlg, dlg::getView);
		});
		button(tabRecords, Resources.getString("VPersonPreview.event2"), () -> {
			DlgFuneralEdit dlg = new DlgFuneralEdit(getShell());
			editRecord(new SeqPersonFuneralSearch(getShell()), dlg, dlg::getView);
		});
	}

	private static Composite tab(TabFolder folder, String key, int columns) {
		Composite c = new Composite(folder, SWT.NONE);
		c.setLayout(new GridLayout(columns, false));
		TabItem item = new TabItem(folder, SWT.NONE);
		item.setText(Resources.getString(key));
		item.setControl(c);
		return c;
	}

	private static Text text(Composite parent, String key) {
		new Label(parent, SWT.NONE).setText(Resources.getString(key));
		Text t = new Text(parent, SWT.BORDER);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return t;
	}

	/** A table across the columns of the tab, with columns of the keys. */
	private static Table table(Composite parent, int span, String... columnKeys) {
		Table t = new Table(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		t.setHeaderVisible(true);
		t.setLinesVisible(true);
		t.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, span, 1));
		for (String c : columnKeys)
			new TableColumn(t, SWT.LEFT).setText(Resources.getString(c));
		return t;
	}

	/** A button that works once the person is saved. */
	private void button(Composite parent, String text, Runnable action) {
		Button b = new Button(parent, SWT.PUSH);
		b.setText(text);
		b.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> action.run()));
		if (storedOnly == null)
			storedOnly = new ArrayList<Button>();
		storedOnly.add(b);
	}
}
