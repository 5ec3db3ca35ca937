/*
 * Writes the report of baptisms (see SeqReportDetails).
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.search.Result;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

public class SeqReportBaptismDetails extends SeqReportDetails {
	/** Every caller passes false as the third argument, which changes nothing. */
	public SeqReportBaptismDetails(Shell parent, List<? extends Result> results, boolean unused) {
		super(parent, "baptism", results);
	}
}
