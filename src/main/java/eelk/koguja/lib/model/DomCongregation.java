/*
 * A congregation, with the id of its address if one is stored.
 */
package eelk.koguja.lib.model;

public class DomCongregation extends BusinessObject {
	private String name;
	private Integer addressId;

	public String getName() { return name; }
	public void setName(String value) { name = value; }
	public Integer getAddressId() { return addressId; }
	public void setAddressId(Integer value) { addressId = value; }

	@Override
	public String toString() {
		return name;
	}
}
