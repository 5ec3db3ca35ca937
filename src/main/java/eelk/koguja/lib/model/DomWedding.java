/*
 * A wedding record: for groom and bride the linked person, if any, and the names, birth date and
 * personal code as written in the book; whether the marriage is registered and whether the
 * marriage convention was verified.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.util.Map;

public class DomWedding extends DomBookRecord {
	/**
	 * Null when the groom is not linked to a stored person; the name fields below still hold what
	 * the book says.
	 */
	private Integer groomId;
	private String groomFirstName;
	private String groomLastName;
	/**
	 * The birth date as written in the book, kept apart from any linked person's own birth date.
	 */
	private Date groomBirthdate;
	private String groomCode;
	/**
	 * Null when the bride is not linked to a stored person, as for groomId.
	 */
	private Integer brideId;
	private String brideFirstName;
	private String brideLastName;
	private Date brideBirthdate;
	private String brideCode;
	/**
	 * Primitive flags, so a new record starts with both false until set.
	 */
	private boolean marriageIsRegistered;
	private boolean marriageConvetionVerified;

	public Integer getGroomId() { return groomId; }
	public void setGroomId(Integer value) { groomId = value; }
	public String getGroomFirstName() { return groomFirstName; }
	public void setGroomFirstName(String value) { groomFirstName = value; }
	public String getGroomLastName() { return groomLastName; }
	public void setGroomLastName(String value) { groomLastName = value; }
	public Date getGroomBirthdate() { return groomBirthdate; }
	public void setGroomBirthdate(Date value) { groomBirthdate = value; }
	public String getGroomCode() { return groomCode; }
	public void setGroomCode(String value) { groomCode = value; }
	public Integer getBrideId() { return brideId; }
	public void setBrideId(Integer value) { brideId = value; }
	public String getBrideFirstName() { return brideFirstName; }
	public void setBrideFirstName(String value) { brideFirstName = value; }
	public String getBrideLastName() { return brideLastName; }
	public void setBrideLastName(String value) { brideLastName = value; }
	public Date getBrideBirthdate() { return brideBirthdate; }
	public void setBrideBirthdate(Date value) { brideBirthdate = value; }
	public String getBrideCode() { return brideCode; }
	public void setBrideCode(String value) { brideCode = value; }
	public boolean isMarriageIsRegistered() { return marriageIsRegistered; }
	public void setMarriageIsRegistered(boolean value) { marriageIsRegistered = value; }
	/**
	 * The accessors follow the field's spelling; fields() lists the value under the key
	 * Record.marriageConventionVerified.
	 */
	public boolean isMarriageConvetionVerified() { return marriageConvetionVerified; }
	public void setMarriageConvetionVerified(boolean value) { marriageConvetionVerified = value; }

	/**
	 * Adds the groom's entries, then the bride's, then the two flags, after the inherited entries.
	 * groomId and brideId are not listed, so two weddings that differ only in their linked persons
	 * give equal fields.
	 */
	@Override
	public Map<String, Object> fields() {
		Map<String, Object> f = super.fields();
		f.put("Record.groomFirstName", groomFirstName);
		f.put("Record.groomLastName", groomLastName);
		f.put("Record.groomBirthdate", groomBirthdate);
		f.put("Record.groomCode", groomCode);
		f.put("Record.brideFirstName", brideFirstName);
		f.put("Record.brideLastName", brideLastName);
		f.put("Record.brideBirthdate", brideBirthdate);
		f.put("Record.brideCode", brideCode);
		f.put("Record.marriageIsRegistered", marriageIsRegistered);
		f.put("Record.marriageConventionVerified", marriageConvetionVerified);
		return f;
	}
}
