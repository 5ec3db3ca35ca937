/*
 * Writes the report of persons (see SeqReportDetails): the person's fields, then a line for each of
 * the person's addresses, relationships and church-book records.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.view.VPersonPreview;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.search.Result;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.widgets.Shell;

public class SeqReportPersonDetails extends SeqReportDetails {
	private final PersonReadService personReadService = new PersonReadService();
	private final RelationshipService relationshipService = new RelationshipService();

	/** Every caller passes false as the third argument, which changes nothing. */
	public SeqReportPersonDetails(Shell parent, List<? extends Result> results, boolean unused) {
		super(parent, "person", results);
	}

	@Override
	protected void section(StringBuilder out, Result r) {
		DomPerson p = (DomPerson) r.getObject();
		line(out, "VPersonPreview.lblFirstName", p.getFirstName());
		line(out, "VPersonPreview.lblLastName", p.getLastName());
		line(out, "VPersonPreview.lblBirthDate", p.getBirthDate());
		line(out, "VPersonPreview.lblDeathDate", p.getDeathDate());
		line(out, "VPersonPreview.lblSex", p.getSex() == null ? null : Resources.getString(p.getSex() == 0 ? "VPersonPreview.male" : "VPersonPreview.female"));
		line(out, "VPersonPreview.lblCode", p.getCode());
		for (DomPersonAddress a : value(personReadService.getPersonAddresses(p.getId())))
			line(out, "SeqReportPersonDetails.address", a);
		Map<Integer, String> types = value(relationshipService.listTypes());
		for (DomRelationship rel : value(relationshipService.listRelationships(p.getId())))
			line(out, "SeqReportPersonDetails.relationship", relationText(rel, p, types.get(rel.getTypeId())));
		for (DomShortEvent e : value(personReadService.getEvents(p.getId())))
			line(out, "SeqReportPersonDetails.record", String.join(", ", Resources.getString(VPersonPreview.EVENT_KEYS[e.getType()]),
					Objects.toString(e.getDate(), ""), Objects.toString(e.getDocNr(), ""), Objects.toString(e.getCongregationName(), "")));
	}

	/** "Parent: Jaan Kask - Kai Kask (2001-01-01 - )": the type, person1, person2 and the period when it has one. */
	public static String relationText(DomRelationship rel, DomPerson person, String type) {
		boolean first = rel.getPerson1Id() == person.getId();
		return type + ": " + (first ? person : rel.getOtherName()) + " - " + (first ? rel.getOtherName() : person)
				+ (rel.getValidFrom() == null && rel.getValidTo() == null ? ""
						: " (" + Objects.toString(rel.getValidFrom(), "") + " - " + Objects.toString(rel.getValidTo(), "") + ")");
	}

	/** A failed read ends the report as an unexpected error. */
	private static <V> V value(ServiceResult<V> r) {
		if (r.isFailure())
			throw new IllegalStateException(r.getError().getMessage(), r.getError().getCause());
		return r.getValue();
	}
}
