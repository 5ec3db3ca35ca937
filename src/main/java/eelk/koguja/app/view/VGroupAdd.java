/*
 * The fields of a new group: its type, chosen from the group types, and its name; both are
 * mandatory. The group belongs to the current congregation.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.Configuration;
import eelk.koguja.lib.model.DomGroup;
import eelk.koguja.lib.service.GroupReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VGroupAdd extends View {
	private final GroupReadService groupReadService = new GroupReadService();
	/**
	 * Type id to type name, from load; null until load succeeds.
	 */
	private Map<Integer, String> groupTypes;
	private Combo cmbGroupType;
	private Text txtGroupName;

	public VGroupAdd(Composite parent) {
		super(parent);
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(2, false));
		Label lblType = new Label(this, SWT.NONE);
		lblType.setText(Resources.getString("VGroupAdd.lblType"));
		GuiUtil.displayAsMandatory(lblType);
		// Read-only, so a type can only be picked from the list, and the selection index is -1
		// until one is.
		cmbGroupType = new Combo(this, SWT.READ_ONLY);
		cmbGroupType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lblName = new Label(this, SWT.NONE);
		lblName.setText(Resources.getString("VGroupAdd.lblName"));
		GuiUtil.displayAsMandatory(lblName);
		txtGroupName = new Text(this, SWT.BORDER);
		txtGroupName.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException {
		// A failed service call is turned into an SQLException, so it reaches the caller the same
		// way a database error would.
		ServiceResult<Map<Integer, String>> r = groupReadService.listGroupTypes();
		if (r.isFailure())
			throw new SQLException(r.getError().getMessage(), r.getError().getCause());
		// Only kept here; the combo is filled later in refresh, on the UI side.
		groupTypes = r.getValue();
	}

	@Override
	public void refresh() {
		// Without a successful load the combo stays empty.
		if (groupTypes != null)
			cmbGroupType.setItems(groupTypes.values().toArray(new String[0]));
	}

	public Combo getCmbGroupType() { return cmbGroupType; }
	public Text getTxtGroupName() { return txtGroupName; }

	public boolean isMandatoryFilled() {
		// Both mandatory fields: a type selected, and a name for which Util.c gives a non-null
		// value.
		return cmbGroupType.getSelectionIndex() >= 0 && Util.c(txtGroupName.getText()) != null;
	}

	/** The group as entered, for the current congregation. */
	public DomGroup getGroup() {
		// The keys in the map's own order line up with the names that refresh put into the combo,
		// as long as the map is not changed in between.
		List<Integer> typeIds = new ArrayList<Integer>(groupTypes.keySet());
		DomGroup g = new DomGroup();
		g.setCongregationId(Configuration.congregation.getId());
		// Combo index i is the i-th key of groupTypes; with keys 3 and 7 and the second entry
		// chosen, the type id is 7. With nothing selected the index is -1 and get throws, so
		// isMandatoryFilled has to pass first.
		g.setGroupTypeId(typeIds.get(cmbGroupType.getSelectionIndex()));
		// The name as Util.c gives it, the same value isMandatoryFilled tested.
		g.setName(Util.c(txtGroupName.getText()));
		return g;
	}
}
