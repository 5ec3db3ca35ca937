/*
 * The common ground of the services: the current session and its connection, running a piece of
 * database work in a transaction so that any exception becomes a failed ServiceResult, parameterised statements,
 * the person row, and the history of changed rows.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.util.Resources;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseService {
	private static final Logger logger = LogManager.getLogger(BaseService.class);

	protected interface Work<T> {
		T run(Connection c) throws Exception;
	}

	protected interface Row<T> {
		T map(ResultSet rs) throws SQLException;
	}

	/**
	 * Runs the work in one transaction on the current session's connection; an exception rolls it
	 * back and becomes a failure.
	 */
	protected <T> ServiceResult<T> call(final Work<T> work) {
		Connection c = null;
		try {
			c = session().getConnection();
			c.setAutoCommit(false);
			T value = work.run(c);
			c.commit();
			return ServiceResult.success(value);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				if (c != null)
					c.rollback();
			} catch (SQLException rollbackEx) {
				logger.warn("Rollback failed", rollbackEx);
			}
			return ServiceResult.failure(new ServiceError(e.getMessage(), e));
		} finally {
			try {
				if (c != null && !c.isClosed())
					c.setAutoCommit(true);
			} catch (SQLException ex) {
				logger.warn("Resetting auto-commit failed", ex);
			}
		}
	}

	protected static SessionContext session() throws SQLException {
		return SessionManager.instance().getCurrentSession()
				.orElseThrow(() -> new SQLException(Resources.getErrString("NoSession")));
	}

	/** The id of the current session's congregation. */
	protected static int congregationId() throws SQLException {
		return session().getCongregation().getId();
	}

	protected static PreparedStatement prepare(final Connection c, final String sql, final Object... params) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < params.length; i++)
			ps.setObject(i + 1, params[i]);
		return ps;
	}

	protected static <T> List<T> query(final Connection c, final Row<T> row, final String sql, final Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params); ResultSet rs = ps.executeQuery()) {
			List<T> list = new ArrayList<T>();
			while (rs.next())
				list.add(row.map(rs));
			return list;
		}
	}

	/** The first row's value, or null when there is no row. */
	protected static <T> T queryOne(final Connection c, final Row<T> row, final String sql, final Object... params) throws SQLException {
		List<T> list = query(c, row, sql, params);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Runs an update and returns the count of rows, or for "returning id" statements the id. */
	protected static int update(final Connection c, final String sql, final Object... params) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, params)) {
			if (ps.execute()) {
				try (ResultSet rs = ps.getResultSet()) {
					return rs.next() ? rs.getInt(1) : 0;
				}
			}
			return ps.getUpdateCount();
		}
	}

	/** Stores the row as it is now in the history table, with the user and the change's comment. */
	protected static void storeHistory(final Connection c, final String table, final int id, final String comment) throws SQLException {
		// The table name comes from the services' own constants, never from input.
		update(c, "insert into history (table_name, record_id, user_id, comment, data) select ?, ?, ?, ?, row_to_json(t) from "
				+ table + " t where t.id = ?", table, id, session().getUser().getId(), comment, id);
	}

	protected static DomPerson person(final ResultSet rs) throws SQLException {
		DomPerson p = new DomPerson();
		p.setId(rs.getInt("id"));
		p.setCongregationId(rs.getInt("congregation_id"));
		p.setFirstName(rs.getString("first_name"));
		p.setLastName(rs.getString("last_name"));
		p.setBirthDate(rs.getDate("birth_date"));
		p.setDeathDate(rs.getDate("death_date"));
		p.setSex((Integer) rs.getObject("sex"));
		p.setCode(rs.getString("code"));
		p.setModified(rs.getTimestamp("modified"));
		return p;
	}
}
