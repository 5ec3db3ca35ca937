/*
 * Writes the report of donations (see SeqReportDetails).
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class SeqReportDonationDetails extends SeqReportDetails {
	/** Every caller passes false as the third argument, which changes nothing. */
	public SeqReportDonationDetails(Shell parent, List<? extends Result> results, boolean unused) {
		super(parent, "donation", results);
	}
}
