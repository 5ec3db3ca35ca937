/*
 * Edits a single address in a two-column SWT form and moves it between the database, the text
 * fields and the DomAddress held in the address field. load fills that object in one of three
 * ways: from the service by object id, from a value handed in through setAddress, or as a new
 * address optionally prefilled from a congregation's address. refresh copies the object into the
 * fields, collect copies the fields back and checks the mandatory ones, and save hands it to
 * AddressEditService. save writes whatever collect last stored, so collect has to succeed first.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomCongregation;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.AddressEditService;
import eelk.koguja.lib.service.CongregationAdminService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class VAddressEdit extends VEdit {
	private DomAddress address;
	private final AddressEditService addressEditService = new AddressEditService();
	private final CongregationAdminService congregationAdminService = new CongregationAdminService();

	//	This overrides load() and forces not to read data from db. Used when new address is
	//	entered for person
	private boolean skipLoad = false;

	/**
	 * Only changes the remark label's text; the remark field's value is stored through setComment
	 * either way.
	 */
	private boolean isCongregationAddress = false;

	/**
	 * When true, save asks the service to create a new entry even in update mode; it is set
	 * through forceCreate and never cleared here.
	 */
	private boolean forceCreate = false;
	/**
	 * Congregation id whose address supplies city, county and country for a new address in load;
	 * null means no prefill.
	 */
	private Integer preCongId = null;
	private Text txtCountry;
	private Text txtCounty;
	private Text txtCity;
	private Text txtStreet;
	private Text txtHouseNo;
	private Text txtPostCode;
	private Text txtPhone;
	private Label lblRemark;
	private Text txtRemark;

	public VAddressEdit(Composite parent) { this (parent, SWT.NONE); }

	public VAddressEdit(Composite parent, int style) {
		super(parent, style);
	}

	//	Setters/getters

	public DomAddress getAddress() { return address; }
	/**
	 * Passing an address makes load skip the database read, so the given object stays in use. The
	 * mode follows the id: id 42 gives SaveUpdate, while id 0, a negative id or null gives
	 * SaveAdd.
	 */
	public void setAddress(DomAddress value) { 
		skipLoad = true;
		address = value;
		setMode((value != null && value.getId() > 0) ? ISave.SaveMode.SaveUpdate : ISave.SaveMode.SaveAdd);
	}

	public boolean isCongregationAddress() { return isCongregationAddress; }
	/**
	 * Returns early when the flag is unchanged, so the label is only relabelled on a real switch;
	 * lblRemark must already exist, so this needs initControls to have run.
	 */
	public void setCongregationAddress(boolean value) {
		if (isCongregationAddress == value) return;
		isCongregationAddress = value;
		lblRemark.setText(Resources.getString(isCongregationAddress ? "VAddAddress.lblRegCode" : "VAddAddress.lblRemark"));
	}

	//	Sometimes there is need to force creation of new address entry even when existing object 
	//	id is given.

	public void forceCreate() { this.forceCreate = true; }

	//	When for new address there is existing congregation then let's prefill
	//	new address with congregation values
	
	public void setPrefillCong(Integer value) { preCongId = value; }
	
	//	Load data

	@Override public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		//	When control is created in context of edit of another object then
		//	address for this object is given. Just use it
		if (skipLoad) return;
		
		// A set object id means an existing address: the mode becomes SaveUpdate, and a failed
		// service result is rethrown as SQLException carrying the error's message and cause.
		if (getObjectID() != null) {
			setMode(ISave.SaveMode.SaveUpdate);
			ServiceResult<DomAddress> r = addressEditService.loadAddress(getObjectID());
			if (r.isFailure()) throw new SQLException(r.getError().getMessage(), r.getError().getCause());
			this.address = r.getValue();
		} else {
			setMode(ISave.SaveMode.SaveAdd);
			address = new DomAddress();

			// A new address starts with this country value, which a congregation prefill below may
			// overwrite.
			address.setCountry("Eesti");

			//	If congregation id is given then let's prefill address with
			//	congregation values
			if (preCongId != null) {
				// Prefill is best effort: a failed congregation or address lookup just leaves the
				// new address with its defaults.
				ServiceResult<DomCongregation> cr = congregationAdminService.getCongregation(preCongId);
				if (cr.isSuccess()) {
					DomCongregation cong = cr.getValue();
					// A missing congregation, or one without an address, ends load here and keeps
					// the defaulted new address.
					if (cong == null || cong.getAddressId() == null) return;
					ServiceResult<DomAddress> ar = addressEditService.loadAddress(cong.getAddressId());
					if (ar.isSuccess()) {
						DomAddress adrs = ar.getValue();
						// Only city, county and country are copied; street, house, postcode and
						// phone stay empty.
						address.setCity(adrs.getCity());
						address.setCounty(adrs.getCounty());
						address.setCountry(adrs.getCountry());
					}
				}
			}
		}
	}

	//	Load data into controls

	@Override public void refresh() {
		// Nothing is shown until load or setAddress has provided an address.
		if (address == null) return;
		txtCountry.setText(Util.d(address.getCountry()));
		txtCounty.setText(Util.d(address.getCounty()));
		txtCity.setText(Util.d(address.getCity()));
		txtStreet.setText(Util.d(address.getStreet()));
		txtHouseNo.setText(Util.d(address.getHouse()));
		txtPostCode.setText(Util.d(address.getPostcode()));
		txtPhone.setText(Util.d(address.getPhone()));
		txtRemark.setText(Util.d(address.getComment()));
	}

	//	Write data

	@Override public boolean save(IProgressMonitor p) throws SQLException {
		// The boolean asks the service to create rather than update, and it is true in SaveAdd
		// mode or after forceCreate. The method returns true only when the service reports a
		// positive value.
		ServiceResult<Integer> r = addressEditService.saveAddress(address, getMode().equals(ISave.SaveMode.SaveAdd) || forceCreate);
		if (r.isFailure()) throw new SQLException(r.getError().getMessage(), r.getError().getCause());
		return r.getValue() > 0;
	}

	//	Collect data

	@Override public boolean collect() {
		// Lets collect run even when no address was loaded.
		if (address == null) address = new DomAddress();

		address.setStreet(Util.c(txtStreet.getText()));
		address.setHouse(Util.c(txtHouseNo.getText()));

		address.setPostcode(Util.c(txtPostCode.getText()));
		// Postcode, city and country are mandatory and checked in that order. The first empty one
		// shows a message, takes focus and returns false, so fields after it are not written into
		// the address, although street and house already are.
		if (address.getPostcode() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VAddressEdit.PostCode");
			txtPostCode.setFocus();
			return false;
		}

		address.setCity(Util.c(txtCity.getText()));
		if (address.getCity() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VAddressEdit.City");
			txtCity.setFocus();
			return false;
		}

		address.setCounty(Util.c(txtCounty.getText()));

		address.setCountry(Util.c(txtCountry.getText()));
		if (address.getCountry() == null) {
			GuiUtil.informationDialog(getShell(), "Err.VAddressEdit.Country");
			txtCountry.setFocus();
			return false;
		}

		address.setPhone(Util.c(txtPhone.getText()));
		address.setComment(Util.c(txtRemark.getText()));

		return true;
	}

	//	Initialize controls

	@Override protected void initControls() {
		// Two columns: labels on the left, inputs on the right.
		setLayout(new GridLayout(2, false));

		//	Street

		Label lblStreet = new Label(this, SWT.NONE);
		lblStreet.setText(Resources.getString("VAddAddress.lblStreet"));
		lblStreet.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtStreet = new Text(this, SWT.BORDER);
		txtStreet.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtStreet.setTextLimit(240);

		//	House number

		Label lblHouseNo = new Label(this, SWT.NONE);
		lblHouseNo.setText(Resources.getString("VAddAddress.lblHouseNo"));
		lblHouseNo.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtHouseNo = new Text(this, SWT.BORDER);
		txtHouseNo.setTextLimit(240);
		txtHouseNo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		//	Postcode and City

		Label lblPostCode = new Label(this, SWT.NONE);
		lblPostCode.setText(Resources.getString("VAddAddress.lblPostCode"));
		lblPostCode.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblPostCode);

		Composite cmp = new Composite(this, SWT.NONE);
		GridLayout grlayout = new GridLayout(3, true);
		// GridLayout adds a default margin of 5 pixels on each side; these negative extras cancel
		// it so the nested fields line up with the single fields in the rows above and below.
		grlayout.marginLeft = -5;
		grlayout.marginRight = -5;
		grlayout.marginTop = -5;
		grlayout.marginBottom = -5;
		cmp.setLayout(grlayout);

		// Three equal columns put postcode, the city label and city on one row of the outer grid.
		txtPostCode = new Text(cmp, SWT.BORDER);
		txtPostCode.setTextLimit(240);

		Label lblCity = new Label(cmp, SWT.NONE);
		lblCity.setText(Resources.getString("VAddAddress.lblCity"));
		lblCity.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblCity);

		txtCity = new Text(cmp, SWT.BORDER);
		txtCity.setTextLimit(240);

		//	County and Country

		Label lblCounty = new Label(this, SWT.NONE);
		lblCounty.setText(Resources.getString("VAddAddress.lblCounty"));
		lblCounty.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		cmp = new Composite(this, SWT.NONE);
		grlayout = new GridLayout(3, true);
		grlayout.marginLeft = -5;
		grlayout.marginRight = -5;
		grlayout.marginTop = -5;
		grlayout.marginBottom = -5;
		cmp.setLayout(grlayout);

		txtCounty = new Text(cmp, SWT.BORDER);
		txtCounty.setTextLimit(240);

		Label lblCountry = new Label(cmp, SWT.NONE);
		lblCountry.setText(Resources.getString("VAddAddress.lblCountry"));
		lblCountry.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		GuiUtil.displayAsMandatory(lblCountry);

		txtCountry = new Text(cmp, SWT.BORDER);
		txtCountry.setTextLimit(240);

		//	Phone

		Label lblPhone = new Label(this, SWT.NONE);
		lblPhone.setText(Resources.getString("VAddAddress.lblPhone"));
		lblPhone.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));

		txtPhone = new Text(this, SWT.BORDER);
		txtPhone.setTextLimit(240);

		//	Remark or Congregation's code

		lblRemark = new Label(this, SWT.NONE);
		lblRemark.setText(Resources.getString("VAddAddress.lblRemark"));
		// Unlike the other labels this one fills its cell and right-aligns its text, so it stays
		// aligned after setCongregationAddress changes its text.
		lblRemark.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		lblRemark.setAlignment(SWT.RIGHT);

		txtRemark = new Text(this, SWT.BORDER);
		txtRemark.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtRemark.setTextLimit(240);
	}
}
