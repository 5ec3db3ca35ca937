/*
 * An address as address administration lists it: its duplicate group (0 = none), how many persons
 * use it, and whether the current user may change it.
 */
package eelk.koguja.lib.model;

public class DomDuplicateAddress extends DomAddress {
	private int dupGroup;
	private int personsCount;
	private boolean modifiable;

	public int getDupGroup() { return dupGroup; }
	public void setDupGroup(int value) { dupGroup = value; }
	public int getPersonsCount() { return personsCount; }
	public void setPersonsCount(int value) { personsCount = value; }
	public boolean isModifiable() { return modifiable; }
	public void setModifiable(boolean value) { modifiable = value; }
}
