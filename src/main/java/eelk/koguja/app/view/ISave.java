/*
 * What an editing view does: take the user's input into its object (collect) and store it (save),
 * either as a new object or as an update of a stored one.
 */
package eelk.koguja.app.view;

import java.sql.SQLException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISave {
	enum SaveMode {
		SaveAdd, SaveUpdate
	}

	/** False when the input is not complete; the view has then told the user why. */
	boolean collect();

	boolean save(IProgressMonitor p) throws SQLException;
}
