/*
 * A church-book record of a person as one line of the person preview: the record's id and type
 * (0 baptism, 1 confirmation, 2 funeral, 3 wedding), its event date, document number and the
 * congregation's name as written in the book.
 */
package eelk.koguja.lib.model;

import java.sql.Date;

public class DomShortEvent extends BusinessObject {
	private int type;
	private Date date;
	private String docNr;
	private String congregationName;

	public int getType() { return type; }
	public void setType(int value) { type = value; }
	public Date getDate() { return date; }
	public void setDate(Date value) { date = value; }
	public String getDocNr() { return docNr; }
	public void setDocNr(String value) { docNr = value; }
	public String getCongregationName() { return congregationName; }
	public void setCongregationName(String value) { congregationName = value; }
}
