/*
 * Writes the report of confirmations (see SeqReportDetails).
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class SeqReportConfirmationDetails extends SeqReportDetails {
	/** Every caller passes false as the third argument, which changes nothing. */
	public SeqReportConfirmationDetails(Shell parent, List<? extends Result> results, boolean unused) {
		super(parent, "confirmation", results);
	}
}
