/*
 * A group of a congregation (a choir, a study group...), of one group type.
 */
package eelk.koguja.lib.model;

public class DomGroup extends BusinessObject {
	private int congregationId;
	private int groupTypeId;
	/**
	 * Only written, never read back except by toString; a group loaded without its type name
	 * prints as the bare name.
	 */
	private String groupTypeName;
	private String name;

	public int getCongregationId() { return congregationId; }
	public void setCongregationId(int value) { congregationId = value; }
	public int getGroupTypeId() { return groupTypeId; }
	public void setGroupTypeId(int value) { groupTypeId = value; }
	public void setGroupTypeName(String value) { groupTypeName = value; }
	public String getName() { return name; }
	public void setName(String value) { name = value; }

	/**
	 * With name "Youth" and type name "Choir" this gives "Youth (Choir)". With no type name set,
	 * it gives just "Youth".
	 */
	@Override
	public String toString() {
		return groupTypeName == null ? name : name + " (" + groupTypeName + ")";
	}
}
