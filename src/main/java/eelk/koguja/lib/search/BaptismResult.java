/*
 * A baptism in a result list.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomBaptism;

public class BaptismResult extends Result {
	public BaptismResult(DomBaptism baptism) {
		super(baptism);
	}

	/**
	 * The cast always holds because the constructor accepts only a DomBaptism.
	 */
	public DomBaptism getBaptism() {
		return (DomBaptism) getObject();
	}

	/**
	 * The baptism itself is the name part, printed through its toString; null or blank parts are
	 * dropped by text().
	 */
	@Override
	public String getText() {
		return text("Record.Baptism", getBaptism(), getBaptism().getEventDate(), getBaptism().getDocNr());
	}
}
