/*
 * A funeral in a result list.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomFuneral;

public class FuneralResult extends Result {
	public FuneralResult(DomFuneral funeral) {
		super(funeral);
	}

	/**
	 * The cast always holds because the constructor accepts only a DomFuneral.
	 */
	public DomFuneral getFuneral() {
		return (DomFuneral) getObject();
	}

	/**
	 * The name part comes from DomPersonRecord.toString, so "Mari Maasikas", 2024-05-01 and "12"
	 * are joined as "Mari Maasikas, 2024-05-01, 12".
	 */
	@Override
	public String getText() {
		return text("Record.Funeral", getFuneral(), getFuneral().getEventDate(), getFuneral().getDocNr());
	}
}
