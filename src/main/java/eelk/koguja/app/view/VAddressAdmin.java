/*
 * Lists addresses from AddressEditService, either only duplicate groups or every address when
 * "show all" is ticked, and lets the user filter, inspect the persons using them, and edit, merge
 * or delete them. doReload runs load inside a progress operation to fill the addresses field, and
 * refresh then rebuilds the table through applyFilter and re-evaluates the buttons. Typing in the
 * search box and changing the selection are debounced with display timers before applyFilter or
 * showUsers run. After a merge or delete the cached list is pruned in place and dropSingleGroups
 * tidies groups left with one member, so no reload is needed.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.TableEx;
import eelk.koguja.app.seq.SeqModifyAddress;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.AddressUsersText;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.viewer.DomLabelProvider;
import eelk.koguja.app.viewer.DomTableViewer;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomDuplicateAddress;
import eelk.koguja.lib.service.AddressEditService;
import eelk.koguja.lib.service.AddressMergePlan;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

/**
 * The same instance listens to the viewer's selection and to all four buttons; widgetSelected
 * tells the buttons apart by event source.
 */
public class VAddressAdmin extends View implements ISelectionChangedListener, SelectionListener {
	private static final Logger logger = LogManager.getLogger(VAddressAdmin.class);
	private static final AddressEditService addressEditService = new AddressEditService();

	private static final int FILTER_DELAY_MS = 300;
	private static final int USERS_DELAY_MS = 200;
	/**
	 * Caps how many selected addresses have their users fetched and listed in txtUsers at once.
	 */
	private static final int USERS_MAX = 20;

	private DomTableViewer<DomDuplicateAddress> vwrAddresses;
	/**
	 * The full list from the last successful load; it stays null until then, and merge and delete
	 * remove entries from it directly.
	 */
	private List<DomDuplicateAddress> addresses;
	private Text txtSearch;
	private Button chkShowAll;
	/**
	 * Copied from the checkbox only in doReload, so it always describes the list currently loaded
	 * rather than the checkbox's live state.
	 */
	private boolean showAll = false;
	private Text txtUsers;
	private Button btnEdit;
	private Button btnMergeInto;
	private Button btnDelete;
	private Button btnRefresh;

	/**
	 * Kept as fields so timerExec(-1, ...) can cancel a pending run of the same Runnable; the
	 * isDisposed check covers a timer firing after the view is closed.
	 */
	private final Runnable delayedFilter = () -> { if (!isDisposed()) applyFilter(); };
	private final Runnable delayedUsers = () -> { if (!isDisposed()) showUsers(); };

	public VAddressAdmin(Composite parent) {
		super(parent);
	}

	public VAddressAdmin(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(1, false));

		Label lblInfo = new Label(this, SWT.WRAP);
		lblInfo.setText(Resources.getString("VAddressAdmin.lblInfo"));
		lblInfo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lblReadOnly = new Label(this, SWT.WRAP);
		lblReadOnly.setText(Resources.getString("VAddressAdmin.lblReadOnly"));
		lblReadOnly.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Composite cmpSearch = new Composite(this, SWT.NONE);
		cmpSearch.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpSearch.setLayout(new GridLayout(3, false));
		Label lblSearch = new Label(cmpSearch, SWT.NONE);
		lblSearch.setText(Resources.getString("VAddressAdmin.lblSearch"));
		txtSearch = new Text(cmpSearch, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		txtSearch.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtSearch.setMessage(Resources.getString("VAddressAdmin.searchHint"));
		txtSearch.addModifyListener((ModifyEvent e) -> {
			// Cancelling before rescheduling debounces typing: entering three characters 100 ms
			// apart runs applyFilter once, 300 ms after the last keystroke.
			getDisplay().timerExec(-1, delayedFilter);
			getDisplay().timerExec(FILTER_DELAY_MS, delayedFilter);
		});
		chkShowAll = new Button(cmpSearch, SWT.CHECK);
		chkShowAll.setText(Resources.getString("VAddressAdmin.chkShowAll"));
		chkShowAll.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		// Toggling the checkbox changes which service query load uses, so a full reload is needed
		// instead of a refilter.
		chkShowAll.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> doReload()));

		var tblAddresses = new TableEx(this, SWT.VIRTUAL | SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
		tblAddresses.setHeaderVisible(true);
		tblAddresses.setLinesVisible(true);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.minimumHeight = 300;
		tblAddresses.setLayoutData(gd);

		// Column order must match the indices 0 to 8 in AddressLabelProvider.getColumnText.
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colGroup"), 40);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colId"), 50);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colStreet"), 200);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colHouse"), 100);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colPostcode"), 70);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colCity"), 100);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colCounty"), 100);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colCountry"), 70);
		addColumn(tblAddresses.getTable(), Resources.getString("VAddressAdmin.colPersons"), 60);

		vwrAddresses = new DomTableViewer<>(tblAddresses.getTable(), new AddressLabelProvider());
		vwrAddresses.setFixedColumnWidths();
		vwrAddresses.getViewer().addSelectionChangedListener(this);

		Label lblUsers = new Label(this, SWT.NONE);
		lblUsers.setText(Resources.getString("VAddressAdmin.lblUsers"));
		txtUsers = new Text(this, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdUsers = new GridData(GridData.FILL_HORIZONTAL);
		gdUsers.heightHint = 80;
		txtUsers.setLayoutData(gdUsers);

		Composite cmpButtons = new Composite(this, SWT.NONE);
		cmpButtons.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		cmpButtons.setLayout(new RowLayout(SWT.HORIZONTAL));
		btnEdit = new Button(cmpButtons, SWT.PUSH);
		btnEdit.setText(Resources.getString("VAddressAdmin.btnEdit"));
		btnEdit.setEnabled(false);
		btnEdit.addSelectionListener(this);
		btnMergeInto = new Button(cmpButtons, SWT.PUSH);
		btnMergeInto.setText(Resources.getString("VAddressAdmin.btnMergeInto"));
		btnMergeInto.setEnabled(false);
		btnMergeInto.addSelectionListener(this);
		btnDelete = new Button(cmpButtons, SWT.PUSH);
		btnDelete.setText(Resources.getString("VAddressAdmin.btnDelete"));
		btnDelete.setEnabled(false);
		btnDelete.addSelectionListener(this);
		btnRefresh = new Button(cmpButtons, SWT.PUSH);
		btnRefresh.setText(Resources.getString("VAddressAdmin.btnRefresh"));
		btnRefresh.addSelectionListener(this);
	}

	private void addColumn(Table table, String title, int width) {
		TableColumn col = new TableColumn(table, SWT.LEFT);
		col.setText(title);
		col.setWidth(width);
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException {
		ServiceResult<List<DomDuplicateAddress>> result = showAll
				? addressEditService.listAllAddresses()
				: addressEditService.listDuplicateAddressGroups();
		// A service failure is rethrown as SQLException so that doReload's catch reports it;
		// addresses keeps its old value in that case.
		if (result.isFailure()) {
			throw new SQLException(result.getError().getMessage(),
					result.getError().getCause());
		}
		addresses = result.getValue();
	}

	@Override
	public void refresh() {
		applyFilter();
		updateButtons();
	}

	private void applyFilter() {
		if (addresses == null)
			return;
		// Selection and scroll position are saved because removeAll and setSource rebuild the
		// table; both are restored afterwards.
		List<DomDuplicateAddress> selected = vwrAddresses.getSelectedObjects();
		Table table = (Table) vwrAddresses.getViewer().getControl();
		int top = table.getTopIndex();
		table.removeAll();
		// The query is lowercased with Locale.ROOT and contains lowercases each field the same
		// way, so matching ignores case; a blank query shows the whole list.
		String q = txtSearch.getText().trim().toLowerCase(Locale.ROOT);
		if (q.isEmpty()) {
			vwrAddresses.setSource(addresses);
		} else {
			List<DomDuplicateAddress> filtered = addresses.stream()
					.filter(a -> matchesQuery(a, q))
					.collect(Collectors.toList());
			vwrAddresses.setSource(filtered);
		}
		table.setTopIndex(top);
		vwrAddresses.getViewer().setSelection(new StructuredSelection(selected), true);
		updateButtons();
		showUsers();
	}

	private static boolean matchesQuery(DomDuplicateAddress a, String q) {
		return contains(a.getStreet(), q)
				|| contains(a.getHouse(), q)
				|| contains(a.getPostcode(), q)
				|| contains(a.getCity(), q)
				|| contains(a.getCounty(), q)
				|| contains(a.getCountry(), q)
				|| String.valueOf(a.getId()).equals(q);
	}

	private static boolean contains(String field, String q) {
		return field != null && field.toLowerCase(Locale.ROOT).contains(q);
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		updateButtons();
		// Same debounce as the search box: rapid arrow-key moves trigger only one users lookup,
		// 200 ms after the last change.
		getDisplay().timerExec(-1, delayedUsers);
		getDisplay().timerExec(USERS_DELAY_MS, delayedUsers);
	}

	private void updateButtons() {
		List<DomDuplicateAddress> selected = vwrAddresses.getSelectedObjects();
		int n = selected == null ? 0 : selected.size();
		// Merging needs a valid plan, and in duplicate-only mode all selected rows must share one
		// group: rows from groups 3, 3 and 5 give a distinct count of 2 and disable the button,
		// unless show-all is on.
		boolean canMerge = AddressMergePlan.of(selected).isPresent()
				&& (showAll || selected.stream()
						.map(DomDuplicateAddress::getDupGroup).distinct().count() == 1);
		// Edit needs exactly one modifiable row, while delete below accepts any number as long as
		// every one is modifiable.
		btnEdit.setEnabled(n == 1 && selected.get(0).isModifiable());
		btnMergeInto.setEnabled(canMerge);
		btnDelete.setEnabled(n >= 1 && selected.stream().allMatch(DomDuplicateAddress::isModifiable));
	}

	private void showUsers() {
		// showUsers is also called directly from applyFilter and editSelected, so a still-pending
		// delayed call is cancelled to avoid a second service round trip.
		getDisplay().timerExec(-1, delayedUsers);
		List<DomDuplicateAddress> selected = vwrAddresses.getSelectedObjects();
		if (selected == null || selected.isEmpty()) {
			txtUsers.setText("");
			return;
		}
		// With 25 rows selected, users are fetched for the first 20 only and a trailing line
		// reports the remaining 5.
		List<DomDuplicateAddress> shown = selected.size() > USERS_MAX ? selected.subList(0, USERS_MAX) : selected;
		ServiceResult<Map<Integer, DomAddressUsers>> result = addressEditService
				.listAddressUsers(shown.stream().map(BusinessObject::getId).collect(Collectors.toList()));
		if (result.isFailure()) {
			logger.warn("Could not load persons using addresses: {}", result.getError().getMessage());
			txtUsers.setText("");
			return;
		}
		Map<Integer, DomAddressUsers> users = result.getValue();
		// A single address shows only its users' text; several addresses each get an "id: address"
		// header followed by their user lines indented by four spaces.
		if (shown.size() == 1) {
			txtUsers.setText(AddressUsersText.of(users.get(shown.get(0).getId())));
		} else {
			List<String> lines = new ArrayList<>();
			for (DomDuplicateAddress a : shown) {
				lines.add(a.getId() + ": " + formatAddress(a));
				for (String line : AddressUsersText.lines(users.get(a.getId())))
					lines.add("    " + line);
			}
			if (selected.size() > USERS_MAX)
				lines.add(MessageFormat.format(Resources.getString("VAddressAdmin.usersMore"),
						selected.size() - USERS_MAX));
			txtUsers.setText(String.join(Text.DELIMITER, lines));
		}
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() == btnEdit)
			editSelected();
		else if (e.getSource() == btnMergeInto)
			mergeSelected();
		else if (e.getSource() == btnDelete)
			deleteSelected();
		else if (e.getSource() == btnRefresh)
			doReload();
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection, such as pressing Enter on a focused button, is handled the same as a
		// click.
		widgetSelected(e);
	}

	private void editSelected() {
		DomDuplicateAddress sel = vwrAddresses.getSelectedObject();
		if (sel == null)
			return;
		if (!sel.isModifiable()) {
			GuiUtil.informationDialog(getShell(), "VAddressAdmin.errReadOnly");
			return;
		}
		// Editing an address shared with other persons requires confirmation; a failed lookup
		// counts as zero others, so no confirmation is asked then.
		int others = otherUsers(sel.getId());
		if (others > 0 && !GuiUtil.confirmationDialog(getShell(),
				"VAddressAdmin.confirmEditShared", String.valueOf(others)))
			return;
		SeqModifyAddress seq = new SeqModifyAddress(getShell());
		seq.setAddress(sel);
		// A cancelled or failed sequence leaves the row untouched.
		if (Sequence.execSequence(seq) != Sequence.SeqResult.SeqCompleted)
			return;
		DomAddress edited = seq.getAddress();
		// When the sequence returns a different object, its fields are copied into the row object
		// so the table shows the edit without reloading; id, group and persons count are not
		// copied.
		if (edited != null && edited != sel)
			copyAddressFields(edited, sel);
		vwrAddresses.getViewer().update(sel, null);
		showUsers();
	}

	private int otherUsers(int addressId) {
		ServiceResult<Map<Integer, DomAddressUsers>> result = addressEditService
				.listAddressUsers(List.of(addressId));
		if (result.isFailure() || result.getValue().get(addressId) == null)
			return 0;
		return result.getValue().get(addressId).getOtherCount();
	}

	private static void copyAddressFields(DomAddress from, DomAddress to) {
		to.setCountry(from.getCountry());
		to.setCounty(from.getCounty());
		to.setCity(from.getCity());
		to.setStreet(from.getStreet());
		to.setHouse(from.getHouse());
		to.setPostcode(from.getPostcode());
		to.setPhone(from.getPhone());
		to.setComment(from.getComment());
	}

	private void mergeSelected() {
		// The plan is rebuilt from the current selection and decides which address is kept and
		// which are merged into it.
		Optional<AddressMergePlan> plan = AddressMergePlan.of(vwrAddresses.getSelectedObjects());
		if (plan.isEmpty())
			return;
		DomDuplicateAddress keep = plan.get().getKeep();
		List<DomDuplicateAddress> toRemove = plan.get().getRemove();
		if (!GuiUtil.confirmationDialog(getShell(), "VAddressAdmin.confirmMergeFormatted",
				MessageFormat.format(Resources.getString("VAddressAdmin.confirmMerge"), toRemove.size(), formatAddress(keep))))
			return;
		// Collects ids merged successfully; the first failure stops the loop, but ids merged
		// before it stay in the set so the cached list reflects partial success.
		Set<Integer> merged = new HashSet<>();
		Operation.run(getShell(), true, p -> {
			p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
			try {
				for (DomDuplicateAddress remove : toRemove) {
					ServiceResult<Void> result = addressEditService
							.mergeAddress(keep.getId(), remove.getId());
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(),
								result.getError().getCause());
					}
					merged.add(remove.getId());
				}
				p.done();
			} catch (SQLException ex) {
				p.done();
				SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
			}
		});
		if (merged.isEmpty())
			return;
		// The removed addresses' users now point at the kept one, so its persons count is
		// refetched; if that lookup fails the old count stays shown.
		addresses.removeIf(a -> merged.contains(a.getId()));
		ServiceResult<Map<Integer, DomAddressUsers>> users = addressEditService
				.listAddressUsers(List.of(keep.getId()));
		if (users.isSuccess() && users.getValue().get(keep.getId()) != null)
			keep.setPersonsCount(users.getValue().get(keep.getId()).getTotal());
		// Removing merged rows can leave a group with one member, which dropSingleGroups then
		// tidies before the table is rebuilt.
		dropSingleGroups();
		refresh();
	}

	private void deleteSelected() {
		List<DomDuplicateAddress> sel = vwrAddresses.getSelectedObjects();
		if (sel == null || sel.isEmpty())
			return;
		// Uses the cached persons count: any selected address still in use blocks the whole
		// delete.
		if (sel.stream().anyMatch(a -> a.getPersonsCount() > 0)) {
			GuiUtil.informationDialog(getShell(), "VAddressAdmin.errDeleteUsed");
			return;
		}
		if (!GuiUtil.confirmationDialog(getShell(), "VAddressAdmin.confirmDelete",
				String.valueOf(sel.size())))
			return;
		// Same partial-success bookkeeping as in mergeSelected: ids deleted before a failure are
		// still removed from the list.
		Set<Integer> deleted = new HashSet<>();
		Operation.run(getShell(), true, p -> {
			p.beginTask(Resources.getMsgString("DeletingObject"), IProgressMonitor.UNKNOWN);
			try {
				for (DomDuplicateAddress a : sel) {
					ServiceResult<Void> result = addressEditService.deleteAddress(a.getId());
					if (result.isFailure()) {
						throw new SQLException(result.getError().getMessage(),
								result.getError().getCause());
					}
					deleted.add(a.getId());
				}
				p.done();
			} catch (SQLException ex) {
				p.done();
				SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Delete"));
			}
		});
		if (deleted.isEmpty())
			return;
		addresses.removeIf(a -> deleted.contains(a.getId()));
		dropSingleGroups();
		refresh();
	}

	/**
	 * Group 0 means ungrouped. For example, group 7 holding ids 10 and 11 shrinks to size 1 after
	 * 11 is merged away; in duplicate-only mode id 10 is then dropped from the list, and in
	 * show-all mode its group is reset to 0.
	 */
	private void dropSingleGroups() {
		Map<Integer, Long> sizes = addresses.stream()
				.filter(a -> a.getDupGroup() != 0)
				.collect(Collectors.groupingBy(DomDuplicateAddress::getDupGroup, Collectors.counting()));
		Function<DomDuplicateAddress, Boolean> single = a -> a.getDupGroup() != 0
				&& sizes.get(a.getDupGroup()) == 1;
		if (showAll)
			addresses.stream().filter(single::apply).forEach(a -> a.setDupGroup(0));
		else
			addresses.removeIf(single::apply);
	}

	private void doReload() {
		// The checkbox check lets doReload run before the controls exist or after they are
		// disposed, treating that as duplicate-only mode.
		showAll = chkShowAll != null && !chkShowAll.isDisposed() && chkShowAll.getSelection();
		Operation.run(getShell(), true, p -> {
			p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
			try {
				load(p);
				p.done();
			} catch (SQLException ex) {
				p.done();
				SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
			}
		});
		// refresh runs even when loading failed, so the table redraws with whatever list addresses
		// still holds.
		refresh();
	}

	/**
	 * Joins the non-null parts and strips a trailing separator: street "Main" and house "5" with
	 * no postcode or city gives "Main, 5, " and then "Main, 5"; with postcode "10115" and city
	 * "Town" it gives "Main, 5, 10115 Town".
	 */
	private static String formatAddress(DomDuplicateAddress a) {
		StringBuilder sb = new StringBuilder();
		if (a.getStreet() != null) sb.append(a.getStreet()).append(", ");
		if (a.getHouse() != null) sb.append(a.getHouse()).append(", ");
		if (a.getPostcode() != null) sb.append(a.getPostcode()).append(" ");
		if (a.getCity() != null) sb.append(a.getCity());
		return sb.toString().replaceAll(", $", "").trim();
	}

	private static class AddressLabelProvider extends DomLabelProvider<DomDuplicateAddress> implements ITableColorProvider {
		@Override
		public String getColumnText(Object element, int col) {
			if (!(element instanceof DomDuplicateAddress))
				return "";
			DomDuplicateAddress a = (DomDuplicateAddress) element;
			switch (col) {
			case 0:
				// Ungrouped rows, mostly seen in show-all mode, display their group as 0.
				return String.valueOf(a.getDupGroup());
			case 1:
				return String.valueOf(a.getId());
			case 2:
				return nullSafe(a.getStreet());
			case 3:
				return nullSafe(a.getHouse());
			case 4:
				return nullSafe(a.getPostcode());
			case 5:
				return nullSafe(a.getCity());
			case 6:
				return nullSafe(a.getCounty());
			case 7:
				return nullSafe(a.getCountry());
			case 8:
				return String.valueOf(a.getPersonsCount());
			default:
				return "";
			}
		}

		@Override
		public Image getColumnImage(Object element, int col) {
			return null;
		}

		@Override
		public Color getForeground(Object element, int col) {
			// Rows that are not modifiable are drawn in dark gray, matching the isModifiable
			// checks that disable edit and delete for them.
			if (element instanceof DomDuplicateAddress && !((DomDuplicateAddress) element).isModifiable())
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
			return null;
		}

		@Override
		public Color getBackground(Object element, int col) {
			return null;
		}

		private static String nullSafe(String s) {
			return s != null ? s : "";
		}
	}
}
