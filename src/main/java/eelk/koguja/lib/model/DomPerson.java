/*
 * A person of a congregation. sex: 0 = male, 1 = female, null = not known.
 */
package eelk.koguja.lib.model;

import java.sql.Date;

public class DomPerson extends BusinessObject {
	private int congregationId;
	private String firstName;
	private String lastName;
	private Date birthDate;
	private Date deathDate;
	/**
	 * Boxed, so that null can stand for an unknown sex; the primitive fields default to 0 and
	 * false instead.
	 */
	private Integer sex;
	private String code;

	public int getCongregationId() { return congregationId; }
	public void setCongregationId(int value) { congregationId = value; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String value) { firstName = value; }
	public String getLastName() { return lastName; }
	public void setLastName(String value) { lastName = value; }
	public Date getBirthDate() { return birthDate; }
	public void setBirthDate(Date value) { birthDate = value; }
	public Date getDeathDate() { return deathDate; }
	public void setDeathDate(Date value) { deathDate = value; }
	public Integer getSex() { return sex; }
	public void setSex(Integer value) { sex = value; }
	public String getCode() { return code; }
	public void setCode(String value) { code = value; }

	/**
	 * Each name is written only when present, so one missing name leaves no "null" text. A first
	 * name alone keeps its trailing space: "Mari" with no last name gives "Mari ", and both
	 * missing give "".
	 */
	@Override
	public String toString() {
		return (firstName == null ? "" : firstName + " ") + (lastName == null ? "" : lastName);
	}
}
