/*
 * A person in a result list, with the name of the person's congregation when the list shows it.
 */
package eelk.koguja.lib.search;

import eelk.koguja.lib.model.DomPerson;

public class PersonResult extends Result {
	private final String congregationName;

	/** congregationName may be null; it is shown when present. */
	public PersonResult(DomPerson person, String congregationName) {
		super(person);
		this.congregationName = congregationName;
	}

	public DomPerson getPerson() {
		return (DomPerson) getObject();
	}

	@Override
	public String getText() {
		return text("Record.Person", getPerson(), getPerson().getBirthDate(), getPerson().getCode(), congregationName);
	}
}
