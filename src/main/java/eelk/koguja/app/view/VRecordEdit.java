/*
 * The base of the record edit views. A view binds each input field to a getter and a setter of
 * its record: refresh shows the record, collect takes the fields back (a date as yyyy-mm-dd, an
 * amount as a decimal number; a wrong one is named to the user and keeps the record unsaved), save
 * writes it through the record's service. With an object id the record is loaded for an update;
 * without one a new record is made, or one is handed in by setRecord; a new record's document
 * number follows the congregation's last one.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.lib.model.DomRecord;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.RecordEditService;
import eelk.koguja.lib.util.Resources;
import eelk.koguja.lib.util.Util;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public abstract class VRecordEdit<T extends DomRecord> extends VEdit {
	private static final Logger logger = LogManager.getLogger(VRecordEdit.class);
	private final RecordEditService<T> service;
	private T record;
	/** The record's fields as loaded, to tell whether the user changed it. */
	private Map<String, Object> loaded;
	// Filled by initControls, which runs before this class's field initialisers.
	private List<Field> fields;
	private boolean skipLoad;

	private final class Field {
		final Control control;
		final String errKey;
		final Consumer<T> show;
		final Consumer<T> take;

		Field(Control control, String errKey, Consumer<T> show, Consumer<T> take) {
			this.control = control;
			this.errKey = errKey;
			this.show = show;
			this.take = take;
		}
	}

	protected VRecordEdit(Composite parent, RecordEditService<T> service) {
		super(parent);
		this.service = service;
	}

	public T getRecord() {
		return record;
	}

	/** True for an update whose collected fields differ from the loaded ones. */
	public boolean askCommentOnSave() {
		return getMode() == ISave.SaveMode.SaveUpdate && !record.fields().equals(loaded);
	}

	@Override
	protected void initControls() {
		setLayout(new GridLayout(2, false));
		text("Record.docNr", DomRecord::getDocNr, DomRecord::setDocNr);
		date("Record.eventDate", DomRecord::getEventDate, DomRecord::setEventDate);
	}

	/**
	 * Hands in a found or new record (from a person card's record search): load keeps it instead of
	 * reading one, and the mode follows its id, as VAddressEdit.setAddress does.
	 */
	public void setRecord(T value) {
		skipLoad = true;
		record = value;
		setMode(value.getId() > 0 ? ISave.SaveMode.SaveUpdate : ISave.SaveMode.SaveAdd);
	}

	@Override
	public void load(IProgressMonitor p) throws SQLException, ObjectNotFound {
		if (skipLoad) {
			// the record handed in by setRecord
		} else if (getObjectID() != null) {
			setMode(ISave.SaveMode.SaveUpdate);
			record = value(service.load(getObjectID()));
			if (record == null)
				throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
		} else {
			setMode(ISave.SaveMode.SaveAdd);
			record = service.create();
		}
		if (getMode() == ISave.SaveMode.SaveAdd) {
			String last = value(service.getLastDocNr());
			try {
				record.setDocNr(DbUtil.getNextDocNr(last));
			} catch (SQLException e) {
				// A last number without trailing digits has no successor; the user types one.
				logger.info(e.getMessage());
			}
		}
		loaded = record.fields();
	}

	@Override
	public void refresh() {
		if (record != null)
			for (Field f : fields)
				f.show.accept(record);
	}

	@Override
	public boolean collect() {
		for (Field f : fields) {
			try {
				f.take.accept(record);
			} catch (IllegalArgumentException e) {
				GuiUtil.informationDialog(getShell(), f.errKey);
				f.control.setFocus();
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean save(IProgressMonitor p) throws SQLException {
		value(service.save(record));
		return true;
	}

	protected void text(String key, Function<T, String> get, BiConsumer<T, String> set) {
		Text t = input(key);
		bind(t, null, r -> t.setText(Util.d(get.apply(r))), r -> set.accept(r, Util.c(t.getText())));
	}

	protected void date(String key, Function<T, Date> get, BiConsumer<T, Date> set) {
		Text t = input(key);
		bind(t, "Err.Record.Date", r -> t.setText(get.apply(r) == null ? "" : get.apply(r).toString()),
				r -> set.accept(r, Util.date(t.getText())));
	}

	protected void amount(String key, Function<T, BigDecimal> get, BiConsumer<T, BigDecimal> set) {
		Text t = input(key);
		bind(t, "Err.Record.Amount", r -> t.setText(get.apply(r) == null ? "" : get.apply(r).toPlainString()),
				r -> set.accept(r, Util.c(t.getText()) == null ? null : new BigDecimal(t.getText().trim())));
	}

	protected void check(String key, Predicate<T> get, BiConsumer<T, Boolean> set) {
		new Label(this, SWT.NONE);
		Button b = new Button(this, SWT.CHECK);
		b.setText(Resources.getString(key));
		bind(b, null, r -> b.setSelection(get.test(r)), r -> set.accept(r, b.getSelection()));
	}

	private Text input(String key) {
		Label l = new Label(this, SWT.NONE);
		l.setText(Resources.getString(key));
		l.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		Text t = new Text(this, SWT.BORDER);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return t;
	}

	private void bind(Control control, String errKey, Consumer<T> show, Consumer<T> take) {
		if (fields == null)
			fields = new ArrayList<Field>();
		fields.add(new Field(control, errKey, show, take));
	}
}
