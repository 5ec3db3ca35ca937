/*
 * The base of the report sequences: writes a plain-text report of the results, one section per
 * result headed by its text with a "label: value" line per field, to <report.dir>/<kind>-<id>.txt
 * (named after the first result), and shows the file's path in an information dialog. A record's
 * section lists its fields; a subclass for other objects overrides section.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.preference.preference.Preferences;
import eelk.koguja.app.util.util.GuiUtil;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomRecord;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.util.Resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqReportDetails extends Sequence {
	private static final Logger logger = LogManager.getLogger(SeqReportDetails.class);
	private final String kind;
	private final List<? extends Result> results;

	protected SeqReportDetails(Shell parent, String kind, List<? extends Result> results) {
		super(parent);
		this.kind = kind;
		this.results = results;
	}

	@Override
	protected SeqResult exec() {
		StringBuilder out = new StringBuilder();
		for (Result r : results) {
			out.append(r.getText()).append('\n');
			section(out, r);
			out.append('\n');
		}
		Path file = Path.of(Preferences.getStore().getString("report.dir"), kind + "-" + results.get(0).getId() + ".txt");
		try {
			Files.createDirectories(file.getParent());
			Files.writeString(file, out);
		} catch (IOException e) {
			SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Report"));
			return SeqResult.SeqFailed;
		}
		GuiUtil.informationDialog(parent, "SeqReport.written", file.toAbsolutePath().toString());
		return SeqResult.SeqCompleted;
	}

	protected void section(StringBuilder out, Result r) {
		fields(out, ((DomRecord) r.getObject()).fields());
	}

	protected static void fields(StringBuilder out, Map<String, Object> fields) {
		fields.forEach((key, value) -> line(out, key, value));
	}

	/** Dates are written as yyyy-mm-dd, flags as yes or no, missing values as nothing. */
	protected static void line(StringBuilder out, String labelKey, Object value) {
		String text = value == null ? "" : value instanceof Boolean ? Resources.getString((Boolean) value ? "Record.yes" : "Record.no") : value.toString();
		out.append(Resources.getString(labelKey)).append(": ").append(text).append('\n');
	}
}
