/*
 * The common part of the record edit services. A record table's columns are bound to the model's
 * getters and setters, so that loading by id, saving, the stored modification time and the
 * congregation's last document number are written once for every kind. An update first stores the
 * previous row in the history with the record's modification comment and sets modified = now(),
 * which is put back on the record; a new record goes to the current congregation.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomRecord;
import eelk.koguja.lib.util.Resources;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public abstract class RecordEditService<T extends DomRecord> extends BaseService {
	protected final String table;
	private final Supplier<T> factory;
	private final List<Column<T, ?>> columns = new ArrayList<Column<T, ?>>();

	private static final class Column<T, V> {
		final String name;
		final Class<V> type;
		final Function<T, V> get;
		final BiConsumer<T, V> set;

		Column(String name, Class<V> type, Function<T, V> get, BiConsumer<T, V> set) {
			this.name = name;
			this.type = type;
			this.get = get;
			this.set = set;
		}

		void read(ResultSet rs, T r) throws SQLException {
			set.accept(r, rs.getObject(name, type));
		}
	}

	/** table and dateColumn are the subclass's constants, never input. */
	protected RecordEditService(String table, String dateColumn, Supplier<T> factory) {
		this.table = table;
		this.factory = factory;
		column("doc_nr", String.class, DomRecord::getDocNr, DomRecord::setDocNr);
		column(dateColumn, Date.class, DomRecord::getEventDate, DomRecord::setEventDate);
	}

	protected <V> void column(String name, Class<V> type, Function<T, V> get, BiConsumer<T, V> set) {
		columns.add(new Column<T, V>(name, type, get, set));
	}

	/** A new, unsaved record of this kind. */
	public T create() {
		return factory.get();
	}

	/** The record, or null when none has the id. */
	public ServiceResult<T> load(int id) {
		return call(c -> queryOne(c, this::row, "select * from " + table + " where id = ?", id));
	}

	/** Inserts or updates the record; the value is its id. */
	public ServiceResult<Integer> save(T r) {
		return call(c -> {
			List<Object> values = new ArrayList<Object>();
			StringBuilder names = new StringBuilder();
			for (Column<T, ?> col : columns) {
				values.add(col.get.apply(r));
				names.append(names.length() == 0 ? "" : ", ").append(col.name);
			}
			if (r.getId() > 0) {
				storeHistory(c, table, r.getId(), r.getModifiedComment());
				values.add(r.getId());
				Timestamp modified = queryOne(c, rs -> rs.getTimestamp(1), "update " + table + " set ("
						+ names + ", modified) = (" + "?, ".repeat(columns.size()) + "now()) where id = ? returning modified",
						values.toArray());
				if (modified == null)
					throw new SQLException(Resources.getErrString("ObjectNotFound"));
				r.setModified(modified);
			} else {
				r.setCongregationId(congregationId());
				values.add(0, r.getCongregationId());
				queryOne(c, rs -> {
					r.setId(rs.getInt(1));
					r.setModified(rs.getTimestamp(2));
					return r;
				}, "insert into " + table + " (congregation_id, " + names + ") values (" + "?, ".repeat(columns.size())
						+ "?) returning id, modified", values.toArray());
			}
			return r.getId();
		});
	}

	/** When the stored record was last changed; null when it is not stored. */
	public ServiceResult<Timestamp> getModified(int id) {
		return call(c -> queryOne(c, rs -> rs.getTimestamp(1), "select modified from " + table + " where id = ?", id));
	}

	/** The document number of the current congregation's latest record of this kind, or null. */
	public ServiceResult<String> getLastDocNr() {
		return call(c -> queryOne(c, rs -> rs.getString(1), "select doc_nr from " + table
				+ " where congregation_id = ? and doc_nr is not null order by id desc limit 1", congregationId()));
	}

	protected T row(ResultSet rs) throws SQLException {
		T r = factory.get();
		r.setId(rs.getInt("id"));
		r.setCongregationId(rs.getInt("congregation_id"));
		r.setModified(rs.getTimestamp("modified"));
		for (Column<T, ?> col : columns)
			col.read(rs, r);
		return r;
	}
}
