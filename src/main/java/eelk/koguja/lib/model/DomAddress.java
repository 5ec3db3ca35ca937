/*
 * A postal address, which several persons and a congregation may share. Two addresses are equal
 * when their id and every field are.
 */
package eelk.koguja.lib.model;

import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds a postal address's eight text fields beside the inherited id. Equality compares the id and
 * all eight fields, while the hash uses only the id and the first four. toString joins the parts
 * that are present into one line.
 */
public class DomAddress extends BusinessObject {
	private String street;
	private String house;
	private String postcode;
	private String city;
	private String county;
	private String country;
	private String phone;
	private String comment;

	public DomAddress() {
	}

	/**
	 * Of the inherited state only the id is copied; the modified time and modified comment of the
	 * new object stay null.
	 */
	public DomAddress(DomAddress other) {
		setId(other.getId());
		street = other.street;
		house = other.house;
		postcode = other.postcode;
		city = other.city;
		county = other.county;
		country = other.country;
		phone = other.phone;
		comment = other.comment;
	}

	public String getStreet() { return street; }
	public void setStreet(String value) { street = value; }
	public String getHouse() { return house; }
	public void setHouse(String value) { house = value; }
	public String getPostcode() { return postcode; }
	public void setPostcode(String value) { postcode = value; }
	public String getCity() { return city; }
	public void setCity(String value) { city = value; }
	public String getCounty() { return county; }
	public void setCounty(String value) { county = value; }
	public String getCountry() { return country; }
	public void setCountry(String value) { country = value; }
	public String getPhone() { return phone; }
	public void setPhone(String value) { phone = value; }
	public String getComment() { return comment; }
	public void setComment(String value) { comment = value; }

	@Override
	public boolean equals(Object o) {
		// A null argument fails this test, and a DomDuplicateAddress compares equal to a
		// DomAddress with the same fields, because the subclass's own fields are not compared.
		if (!(o instanceof DomAddress))
			return false;
		DomAddress a = (DomAddress) o;
		return getId() == a.getId() && Objects.equals(street, a.street) && Objects.equals(house, a.house)
				&& Objects.equals(postcode, a.postcode) && Objects.equals(city, a.city) && Objects.equals(county, a.county)
				&& Objects.equals(country, a.country) && Objects.equals(phone, a.phone) && Objects.equals(comment, a.comment);
	}

	@Override
	public int hashCode() {
		// The hash uses a subset of the fields equals compares, so equal addresses always hash
		// alike; addresses differing only in county, country, phone or comment share a hash.
		return Objects.hash(getId(), street, house, postcode, city);
	}

	/** One line: "street house, postcode city, county, country", leaving out empty parts. */
	@Override
	public String toString() {
		// Null parts are dropped, but an empty string is kept: street "" with house "5" gives "
		// 5".
		String streetHouse = Stream.of(street, house).filter(Objects::nonNull).collect(Collectors.joining(" "));
		String postCity = Stream.of(postcode, city).filter(Objects::nonNull).collect(Collectors.joining(" "));
		// Example: street "A", house "1", postcode null, city "B", county null, country "C" gives
		// "A 1, B, C"; a pair with both parts null yields "" and is dropped here.
		return Stream.of(streetHouse, postCity, county, country).filter(s -> s != null && !s.isEmpty())
				.collect(Collectors.joining(", "));
	}
}
