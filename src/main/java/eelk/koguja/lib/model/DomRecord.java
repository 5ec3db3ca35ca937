/*
 * A stored record of a congregation's books with a date and a document number: the base of the
 * church-book records and of donations (whose date is the day of the donation). fields() lists the
 * record's values under their label keys, in the order a report shows them.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DomRecord extends BusinessObject {
	private int congregationId;
	private Date eventDate;
	private String docNr;

	public int getCongregationId() { return congregationId; }
	public void setCongregationId(int value) { congregationId = value; }
	public Date getEventDate() { return eventDate; }
	public void setEventDate(Date value) { eventDate = value; }
	public String getDocNr() { return docNr; }
	public void setDocNr(String value) { docNr = value; }

	/** Label key to value; two records with equal fields show the same. */
	public Map<String, Object> fields() {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("Record.docNr", docNr);
		f.put("Record.eventDate", eventDate);
		return f;
	}
}
