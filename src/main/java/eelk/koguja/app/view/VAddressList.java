/*
 * Shows a person's addresses in an SWT list and lets the user add, edit, remove, copy from a
 * relative, set validity for and view them, all in memory. load fetches the DomPersonAddress
 * entries for the object id, and refresh hands them to a DomListViewer. Each button runs a
 * Sequence dialog, and only a completed run updates the selected entry or adds a new one. save and
 * collect do nothing; the owning editor reads getAddressList, getDeletedAddressIds and hasChanges
 * to persist the changes. Button enablement is recomputed after every action from the read-only
 * flag and the current selection.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.seq.SeqGetRelativeAddress;
import eelk.koguja.app.seq.SeqModifyAddressValidity;
import eelk.koguja.app.seq.SeqModifyPersonAddress;
import eelk.koguja.app.seq.SeqNewAddress;
import eelk.koguja.app.seq.SeqRemoveAddress;
import eelk.koguja.app.seq.SeqViewPersonAddress;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.seq.Sequence.SeqResult;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.viewer.DomListViewer;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VAddressList extends VEdit implements 
SelectionListener 
{
	public final static Logger	logger = LogManager.getLogger (VAddressList.class);

	/**
	 * Static, so all instances share one service; only load uses it.
	 */
	private final static PersonReadService personReadService = new PersonReadService();
	
	//	When for new address there is existing congregation then let's prefill
	//	new address with congregation values
	
	private Integer preCongId = null;

	//	Ids of addresses which were removed globally from the list

	private final List<Integer> deletedAddressIds = new ArrayList<Integer>();

	//	Ids of new address entries are less than "1". 
	//	Id values of this entries differ by one (second new 
	//	address entry has id == "-2", third "-3" and so on)

	private int nextId = 0;

	//	Sequences, which creates new address, modifies existing address, removes
	//	address, collects address data from another object (from addresses of
	//	relative), sets validity period for address and views address

	private SeqNewAddress seqNewAddress;
	/**
	 * Each sequence is created on first use and then reused, so values set on it in one run remain
	 * unless set again before the next.
	 */
	private SeqModifyPersonAddress seqModifyAddress;
	private SeqRemoveAddress seqRemoveAddress;
	private SeqGetRelativeAddress seqGetRelativeAddress;
	private SeqModifyAddressValidity seqModifyValidity;
	private SeqViewPersonAddress seqViewAddress;
	
	//	Address entries

	//	By adding an address entry this list is appended with
	//	corresponding DomPersonAddress entry.

	private List<DomPersonAddress> addresses;

	//	UI components

	private DomListViewer<DomPersonAddress> vwrAddresses;
	/**
	 * Raw SWT list wrapped by vwrAddresses; widgetSelected compares event sources against it to
	 * react to selection changes.
	 */
	private org.eclipse.swt.widgets.List lstAddresses;
	private Button btnNew;
	private Button btnEdit;
	private Button btnRemove;
	private Button btnAddFromRelative;
	private Button btnSetValidity;
	private Button btnViewAddress;

	//	In read-only mode control's data is displayed in read-only mode, in general createNew, update,
	//	delete actions are disabled

	private boolean readOnly;

	public VAddressList(Composite parent) {
		super(parent);
	}

	//	Setters/getters

	public List<DomPersonAddress> getAddressList() { return vwrAddresses.getSource(); }
	/**
	 * Returns a copy, so callers cannot alter the ids this control tracks.
	 */
	public List<Integer> getDeletedAddressIds() { return new ArrayList<Integer>(deletedAddressIds); }

	/**
	 * True when any address was removed globally, or when the viewer's current list differs from
	 * the given one by List.equals, which compares entries pairwise with their own equals.
	 */
	public boolean hasChanges(List<DomPersonAddress> loaded) {
		List<DomPersonAddress> current = getAddressList();
		return !deletedAddressIds.isEmpty() || (current != null && !current.equals(loaded));
	}

	//	When for new address there is existing congregation then let's prefill
	//	new address with congregation values
	
	public void setPrefillCong(Integer value) { preCongId = value; }
	
	//	Load data

	@Override public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		//	Initialize
		deletedAddressIds.clear();

		// Without an object id the person is new, so the list starts empty instead of querying the
		// service; a failed query is rethrown as SQLException with the error's message and cause.
		if (getObjectID() == null) addresses = new ArrayList<DomPersonAddress>();
		else {
			ServiceResult<List<DomPersonAddress>> r = personReadService.getPersonAddresses(getObjectID());
			if (r.isFailure()) throw new SQLException(r.getError().getMessage(), r.getError().getCause());
			addresses = r.getValue();
		}
	}

	//	Load control data

	@Override public void refresh() { vwrAddresses.setSource(addresses); }

	//	Write data
	//
	//	Saving for this object is performed in context of another object,
	//	so nothing is executed here

	@Override public boolean save(IProgressMonitor p) throws SQLException { return false; }

	//	Collect data
	//
	//	collect() does not have any functionality

	@Override public boolean collect() { return false; }

	//	Create and modify address list

	@Override public void widgetSelected(SelectionEvent e) {
		// Buttons are told apart by the identity of the event source; a selection in the list only
		// recomputes which buttons are enabled.
		if (btnNew == e.getSource()) createAddress();
		else if (btnEdit == e.getSource()) modifyAddress();
		else if (btnRemove == e.getSource()) removeAddress();
		else if (btnAddFromRelative == e.getSource()) getFromRelative();
		else if (btnSetValidity == e.getSource()) modifyValidity();
		else if (btnViewAddress == e.getSource()) viewAddress();
		else if (lstAddresses == e.getSource()) updateButtonsEnabledState();
	}

	/**
	 * Default selection, such as a double click in the list, is ignored.
	 */
	@Override public void widgetDefaultSelected(SelectionEvent e) {}

	//	Initialize controls

	@Override protected void initControls() {
		setLayout(new GridLayout(1, false));

		Label lblAddresses = new Label(this, SWT.NONE);
		lblAddresses.setText(Resources.getString("VAddressList.lblAddresses"));
		lblAddresses.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));

		//	Person's addresses list

		lstAddresses = new org.eclipse.swt.widgets.List(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		lstAddresses.setLayoutData(new GridData(GridData.FILL_BOTH));
		lstAddresses.addSelectionListener(this);

		// The viewer holds the source list and the selected object that every action below works
		// on.
		vwrAddresses = new DomListViewer<DomPersonAddress>(lstAddresses);

		// Create and modify address list

		Composite cmpManageAddresses = new Composite(this, SWT.NONE);
		cmpManageAddresses.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
		// Three equal columns, so the six buttons form two rows.
		cmpManageAddresses.setLayout(new GridLayout(3, true));

		btnNew = new Button(cmpManageAddresses, SWT.NONE);
		btnNew.setText(Resources.getGenString("New"));
		btnNew.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnNew.addSelectionListener(this);

		btnEdit = new Button(cmpManageAddresses, SWT.NONE);
		btnEdit.setText(Resources.getGenString("Edit"));
		btnEdit.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnEdit.addSelectionListener(this);

		btnRemove = new Button(cmpManageAddresses, SWT.NONE);
		btnRemove.setText(Resources.getGenString("Remove"));
		btnRemove.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnRemove.addSelectionListener(this);

		btnAddFromRelative = new Button(cmpManageAddresses, SWT.NONE);
		btnAddFromRelative.setText(Resources.getString("VAddressList.btnAddFromRelative"));
		btnAddFromRelative.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnAddFromRelative.addSelectionListener(this);

		btnSetValidity = new Button(cmpManageAddresses, SWT.NONE);
		btnSetValidity.setText(Resources.getString("VAddressList.btnSetValidity"));
		btnSetValidity.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnSetValidity.addSelectionListener(this);

		btnViewAddress = new Button(cmpManageAddresses, SWT.NONE);
		btnViewAddress.setText(Resources.getString("VAddressList.btnViewAddress"));
		btnViewAddress.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnViewAddress.addSelectionListener(this);

		// Runs once so the buttons start in the right state before any data is shown.
		updateButtonsEnabledState();
	}

	private void updateButtonsEnabledState() {
		// Example: not read-only with nothing selected enables only New and the relative button.
		// View needs just a selection, so it stays usable in read-only mode.
		boolean enabled = !readOnly && vwrAddresses.getSelectedObject() != null;
				
		btnNew.setEnabled(!readOnly);
		btnAddFromRelative.setEnabled(!readOnly);
		
		btnEdit.setEnabled(enabled);
		btnRemove.setEnabled(enabled);
		btnSetValidity.setEnabled(enabled);
		btnViewAddress.setEnabled(vwrAddresses.getSelectedObject() != null);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;

		// If the control is already disposed, only the flag is stored.
		if (!isDisposed()) updateButtonsEnabledState();
	}

	//	Create new address and add it to list

	private void createAddress() {
		// The prefill id is passed on every run, so setting it back to null stops an earlier
		// congregation from being reused.
		if (seqNewAddress == null) seqNewAddress = new SeqNewAddress(getShell());
		
		//	If congregation id is given then let's prefill newly created address with
		//	congregation's values
		
		seqNewAddress.setPrefillCong(preCongId);
		
		// The sequence is told to defer its save; a completed run only adds the returned address
		// to this in-memory list.
		seqNewAddress.setDeferSave(true);
		SeqResult r = Sequence.execSequence(seqNewAddress);
		if (r.equals(SeqResult.SeqCompleted)) addNewAddress(seqNewAddress.getAddress());
	}

	//	Actually add new address

	private void addNewAddress(DomAddress addr) {
		//	Make sure new address doesn't match existing
		if (addr.getId() > 0) {
			// Only stored addresses, with an id above zero, are checked. If the person already has
			// an entry with that address id, it is selected and a message is shown instead of
			// adding a second one. Otherwise the id leaves the deleted list; the Integer cast
			// makes remove delete the value 17 rather than the element at index 17.
			for (DomPersonAddress a: addresses) {
				if (a.getAddressId() != null && a.getAddressId() == addr.getId()) {
					vwrAddresses.setSelectedObject(a.getId());
					GuiUtil.informationDialog(getShell(), "VAddressList.errAlreadyAdded");
					updateButtonsEnabledState();
					return;
				}
			}
			//	It may happen that new address matches one of the addresses that was removed.
			//	In that case it becomes to be normal again.
			deletedAddressIds.remove((Integer)addr.getId());
		}

		// A person with no object id gets -1 as the person id in the new entry.
		DomPersonAddress address = new DomPersonAddress(getObjectID() == null ? -1 : getObjectID(), addr);

		// New entries get ids -1, -2, -3 and so on, which never clash with stored ids above zero
		// and let the viewer select the entry just added.
		address.setId(--nextId);
		addresses.add(address);
		vwrAddresses.setSource(addresses);
		vwrAddresses.setSelectedObject(address.getId()); 
		vwrAddresses.getViewer().refresh();
		updateButtonsEnabledState();
	}

	//	Modify address entry that is currently selected

	private void modifyAddress() {
		// Edit, remove, validity and view all do nothing without a selection.
		if (vwrAddresses.getSelectedObject() == null) return;
		if (seqModifyAddress == null) seqModifyAddress = new SeqModifyPersonAddress(getShell());

		DomPersonAddress selected = vwrAddresses.getSelectedObject();

		seqModifyAddress.setAddress(selected.getAddress());
		seqModifyAddress.setPersonId(getObjectID());

		SeqResult r = Sequence.execSequence(seqModifyAddress);
		if (r.equals(SeqResult.SeqCompleted)) {
			DomAddress edited = seqModifyAddress.getAddress();
			// The sequence's result replaces the entry's address object.
			selected.setAddress(edited);

			//	Address without stored id: clean changed address flag

			if (edited.getId() <= 0) selected.setAddressChanged(false);

			//	Existing address was edited: if changes were applied then flag
			//	address entry as "changed"

			else if (seqModifyAddress.isAddressChanged()) selected.setAddressChanged(true);

			vwrAddresses.getViewer().refresh();
		}
		updateButtonsEnabledState();
	}

	//	Remove address from list

	private void removeAddress() {
		if (vwrAddresses.getSelectedObject() == null) return;
		if (seqRemoveAddress == null) seqRemoveAddress = new SeqRemoveAddress(getShell());

		DomPersonAddress selected = vwrAddresses.getSelectedObject();
		seqRemoveAddress.setAddress(selected.getAddress());
		seqRemoveAddress.setPersonId(getObjectID());
		SeqResult r = Sequence.execSequence(seqRemoveAddress);
		// On completion the entry leaves the list either way; only a global removal also records
		// its address id for the owner to act on.
		if (r.equals(SeqResult.SeqCompleted)) {
			//	Global removal is remembered in list of deleted address ids
			if (seqRemoveAddress.isGlobal()) deletedAddressIds.add(selected.getAddressId());
			vwrAddresses.getSource().remove(selected);
			vwrAddresses.getViewer().refresh();
		}
		updateButtonsEnabledState();
	}

	//	Get address from relatives

	private void getFromRelative() {
		if (seqGetRelativeAddress == null) seqGetRelativeAddress = new SeqGetRelativeAddress(getShell());

		// A completed run goes through addNewAddress, so the duplicate check and negative id
		// numbering apply to copied addresses too.
		seqGetRelativeAddress.setPersonId(getObjectID());

		SeqResult res = Sequence.execSequence(seqGetRelativeAddress);
		if (res.equals(SeqResult.SeqCompleted)) addNewAddress(seqGetRelativeAddress.getAddress());
	}

	//	Set address validity

	private void modifyValidity() {
		if (vwrAddresses.getSelectedObject() == null) return;
		if (seqModifyValidity == null) seqModifyValidity = new SeqModifyAddressValidity(getShell());

		DomPersonAddress address = vwrAddresses.getSelectedObject();

		seqModifyValidity.setAddress(address.getAddress());
		seqModifyValidity.setPersonId(getObjectID());
		// The sequence starts from the entry's current validity period.
		seqModifyValidity.setValidFrom(address.getValidFrom());
		seqModifyValidity.setValidTo(address.getValidTo());

		SeqResult r = Sequence.execSequence(seqModifyValidity);
		if (r.equals(SeqResult.SeqCompleted)) {
			// Each returned date is rebuilt as a java.sql.Date from its millisecond time, and a
			// null stays null, which clears that end of the period.
			Date date = (seqModifyValidity.getValidFrom() == null) ? null : new Date(seqModifyValidity.getValidFrom().getTime());
			address.setValidFrom(date);
			date = (seqModifyValidity.getValidTo() == null) ? null : new Date(seqModifyValidity.getValidTo().getTime());
			address.setValidTo(date);
			// The sequence's global flag is stored on the entry for the owner to apply.
			address.setValidityForAll(seqModifyValidity.isGlobal());

			vwrAddresses.getViewer().refresh();
		}
		updateButtonsEnabledState();
	}

	//	View address details

	private void viewAddress() {
		if (vwrAddresses.getSelectedObject() == null) return;
		if (seqViewAddress == null) seqViewAddress = new SeqViewPersonAddress(getShell());
		
		DomPersonAddress address = vwrAddresses.getSelectedObject();
		// Viewing needs no edit rights, but a completed view still writes the sequence's address
		// back into the entry.
		seqViewAddress.setValidFrom(address.getValidFrom());
		seqViewAddress.setValidTo(address.getValidTo());
		seqViewAddress.setAddress(vwrAddresses.getSelectedObject().getAddress());
		SeqResult res = Sequence.execSequence(seqViewAddress);
		if (res.equals(SeqResult.SeqCompleted)) {
			vwrAddresses.getSelectedObject().setAddress(seqViewAddress.getAddress());
			vwrAddresses.getViewer().refresh();
		}
		updateButtonsEnabledState();
	}
}
