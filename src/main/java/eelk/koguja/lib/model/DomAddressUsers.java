/*
 * Who uses an address: the persons the user may see, and the counts of persons of other
 * congregations and of deleted persons.
 */
package eelk.koguja.lib.model;

import java.util.List;

public class DomAddressUsers {
	private final List<DomPerson> persons;
	private final int otherCount;
	private final int deletedCount;

	public DomAddressUsers(List<DomPerson> persons, int otherCount, int deletedCount) {
		this.persons = persons;
		this.otherCount = otherCount;
		this.deletedCount = deletedCount;
	}

	public List<DomPerson> getPersons() { return persons; }
	public int getOtherCount() { return otherCount; }
	public int getDeletedCount() { return deletedCount; }

	public int getTotal() {
		return persons.size() + otherCount + deletedCount;
	}
}
