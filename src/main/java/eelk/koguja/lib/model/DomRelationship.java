/*
 * A relationship between two persons. typeId is a row of relationship_type: 1 = person1 is a parent
 * of person2, 2 = spouses, 3 = siblings, 4 = person1 is a grandparent of person2, 5 = person1 is a
 * godparent of person2, 6 = other relative. It holds from validFrom to validTo; either may be empty.
 * otherName is the other person's name when the relationships of one person are listed.
 */
package eelk.koguja.lib.model;

import java.sql.Date;

public class DomRelationship extends BusinessObject {
	private int person1Id;
	private int person2Id;
	private int typeId;
	private String comment;
	private Date validFrom;
	private Date validTo;
	private String otherName;

	public int getPerson1Id() { return person1Id; }
	public void setPerson1Id(int value) { person1Id = value; }
	public int getPerson2Id() { return person2Id; }
	public void setPerson2Id(int value) { person2Id = value; }
	public int getTypeId() { return typeId; }
	public void setTypeId(int value) { typeId = value; }
	public String getComment() { return comment; }
	public void setComment(String value) { comment = value; }
	public Date getValidFrom() { return validFrom; }
	public void setValidFrom(Date value) { validFrom = value; }
	public Date getValidTo() { return validTo; }
	public void setValidTo(Date value) { validTo = value; }
	public String getOtherName() { return otherName; }
	public void setOtherName(String value) { otherName = value; }
}
