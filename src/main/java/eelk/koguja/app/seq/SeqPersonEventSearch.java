/*
 * The base of the sequences that find or create a person's church-book record of one kind on a
 * date: the caller sets the person and the date, the sequence leaves the chosen record and whether
 * it is new.
 */
package eelk.koguja.app.seq;

import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomPerson;

import java.util.Date;

import org.eclipse.swt.widgets.Shell;

public abstract class SeqPersonEventSearch<T extends BusinessObject> extends Sequence {
	private DomPerson person;
	private Date eventDate;
	private T event;
	private boolean isNewEvent;

	public SeqPersonEventSearch(Shell parent) {
		super(parent);
	}

	public DomPerson getPerson() { return person; }
	public void setPerson(DomPerson value) { person = value; }
	public Date getEventDate() { return eventDate; }
	public void setEventDate(Date value) { eventDate = value; }
	public T getEvent() { return event; }
	public void setEvent(T value) { event = value; }
	public boolean isNewEvent() { return isNewEvent; }
	public void setIsNewEvent(boolean value) { isNewEvent = value; }
}
