/*
 * One address of a person with its validity period. The id is the stored row's, or below 1 for an
 * entry not stored yet. addressChanged says that a stored address shared with others was edited
 * for everyone, validityForAll that the period applies to every user of the address.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.util.Objects;

public class DomPersonAddress extends BusinessObject {
	private final int personId;
	private DomAddress address;
	private Date validFrom;
	private Date validTo;
	private boolean addressChanged;
	private boolean validityForAll;

	public DomPersonAddress(int personId, DomAddress address) {
		this.personId = personId;
		this.address = address;
	}

	public int getPersonId() { return personId; }
	public DomAddress getAddress() { return address; }
	public void setAddress(DomAddress value) { address = value; }
	public Date getValidFrom() { return validFrom; }
	public void setValidFrom(Date value) { validFrom = value; }
	public Date getValidTo() { return validTo; }
	public void setValidTo(Date value) { validTo = value; }
	public boolean isAddressChanged() { return addressChanged; }
	public void setAddressChanged(boolean value) { addressChanged = value; }
	public boolean isValidityForAll() { return validityForAll; }
	public void setValidityForAll(boolean value) { validityForAll = value; }

	/** The stored address's id; null for an address not stored yet. */
	public Integer getAddressId() {
		return address == null || address.getId() < 1 ? null : address.getId();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DomPersonAddress))
			return false;
		DomPersonAddress a = (DomPersonAddress) o;
		return getId() == a.getId() && personId == a.personId && Objects.equals(address, a.address)
				&& Objects.equals(validFrom, a.validFrom) && Objects.equals(validTo, a.validTo)
				&& addressChanged == a.addressChanged && validityForAll == a.validityForAll;
	}

	@Override
	public int hashCode() {
		return Objects.hash(getId(), personId);
	}

	/** The address, followed by the period when it has one: "Main 1, 10115 Town (2020-01-01 - )". */
	@Override
	public String toString() {
		return address + (validFrom == null && validTo == null ? ""
				: " (" + Objects.toString(validFrom, "") + " - " + Objects.toString(validTo, "") + ")");
	}
}
