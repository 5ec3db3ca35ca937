/*
 * A church-book record of one person (baptism, confirmation, funeral): the linked person, if any,
 * and the person's names and birth date as written in the book.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.util.Map;

public abstract class DomPersonRecord extends DomBookRecord {
	private Integer personId;
	private String firstName;
	private String lastName;
	private Date birthDate;

	public Integer getPersonId() { return personId; }
	public void setPersonId(Integer value) { personId = value; }
	public String getFirstName() { return firstName; }
	public void setFirstName(String value) { firstName = value; }
	public String getLastName() { return lastName; }
	public void setLastName(String value) { lastName = value; }
	public Date getBirthDate() { return birthDate; }
	public void setBirthDate(Date value) { birthDate = value; }

	@Override
	public Map<String, Object> fields() {
		Map<String, Object> f = super.fields();
		f.put("Record.firstName", firstName);
		f.put("Record.lastName", lastName);
		f.put("Record.birthDate", birthDate);
		return f;
	}

	@Override
	public String toString() {
		return (firstName == null ? "" : firstName + " ") + (lastName == null ? "" : lastName);
	}
}
