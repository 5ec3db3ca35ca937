/*
 * Stores addresses and answers who uses them. Two addresses are duplicates when street, house,
 * postcode, city, county and country are the same after trimming and ignoring case (an empty part
 * equals a missing one). The users of an address are the persons linked to it: those the user may
 * see (not deleted, of a congregation where the user has a right), those of other congregations
 * (not deleted), and deleted ones. An address is read-only for a user who lacks Write in the
 * congregation of any of its persons, unless the user is a superuser; it can then not be changed,
 * merged away or deleted.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.model.DomDuplicateAddress;
import eelk.koguja.lib.model.DomPersonAddress;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.IDbUtil.Permission;
import eelk.koguja.lib.util.Resources;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class AddressEditService extends BaseService {
	/** Whether the user may see person p: a right of any level in p's congregation; parameter: user id. */
	static final String SEES = "exists (select 1 from user_right r where r.user_id = ? and r.congregation_id = p.congregation_id)";

	/** Whether address a is read-only for the user; parameters: superuser flag, user id, Write level. */
	private static final String READ_ONLY = "(not ? and exists (select 1 from person p join person_address pa on pa.person_id = p.id"
			+ " where pa.address_id = a.id and not exists (select 1 from user_right r where r.user_id = ?"
			+ " and r.congregation_id = p.congregation_id and r.level >= ?)))";

	/** The parts of address a that make it the same place, trimmed and in lower case. */
	private static final String PLACE = Arrays.stream(new String[] { "street", "house", "postcode", "city", "county", "country" })
			.map(f -> "lower(trim(coalesce(a." + f + ", '')))").collect(Collectors.joining(", "));

	public ServiceResult<List<DomAddress>> findDuplicateAddresses(DomAddress address) {
		return call(c -> query(c, AddressEditService::address, "select a.* from address a where (" + PLACE + ") = "
				+ "(lower(trim(coalesce(?, ''))), lower(trim(coalesce(?, ''))), lower(trim(coalesce(?, ''))),"
				+ " lower(trim(coalesce(?, ''))), lower(trim(coalesce(?, ''))), lower(trim(coalesce(?, ''))))"
				+ " and a.id <> ? order by a.id", address.getStreet(), address.getHouse(), address.getPostcode(),
				address.getCity(), address.getCounty(), address.getCountry(), address.getId()));
	}

	public ServiceResult<Map<Integer, DomAddressUsers>> listAddressUsers(Collection<Integer> addressIds) {
		return call(c -> {
			int user = session().getUser().getId();
			Map<Integer, DomAddressUsers> users = new HashMap<Integer, DomAddressUsers>();
			for (int id : addressIds) {
				int[] counts = queryOne(c, rs -> new int[] { rs.getInt(1), rs.getInt(2) },
						"select count(*) filter (where not p.deleted and not " + SEES + "), count(*) filter (where p.deleted)"
								+ " from person p where p.id in (select person_id from person_address where address_id = ?)",
						user, id);
				users.put(id, new DomAddressUsers(PersonReadService.publicPersonsWithAddress(c, id), counts[0], counts[1]));
			}
			return users;
		});
	}

	/** Saves the address as a new one (its id is then set) or as a change of the stored one; gives the id. */
	public ServiceResult<Integer> saveAddress(DomAddress address, boolean createNew) {
		return call(c -> {
			if (createNew)
				address.setId(insertAddress(c, address));
			else
				updateAddress(c, address);
			return address.getId();
		});
	}

	public ServiceResult<DomAddress> loadAddress(Integer id) {
		return call(c -> {
			DomAddress a = queryOne(c, AddressEditService::address, "select * from address where id = ?", id);
			if (a == null)
				throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
			return a;
		});
	}

	public ServiceResult<List<DomDuplicateAddress>> listAllAddresses() {
		return call(c -> list(c, true));
	}

	public ServiceResult<List<DomDuplicateAddress>> listDuplicateAddressGroups() {
		return call(c -> list(c, false));
	}

	/** Moves the persons and congregations of one address to the other and deletes the first. */
	public ServiceResult<Void> mergeAddress(int keepId, int removeId) {
		return call(c -> {
			if (keepId == removeId)
				return null;
			refuseReadOnly(c, removeId);
			// A person who has both addresses keeps only the row of the kept one.
			update(c, "delete from person_address where address_id = ? and person_id in (select person_id from person_address where address_id = ?)",
					removeId, keepId);
			update(c, "update person_address set address_id = ? where address_id = ?", keepId, removeId);
			update(c, "update congregation set address_id = ? where address_id = ?", keepId, removeId);
			update(c, "delete from address where id = ?", removeId);
			return null;
		});
	}

	/** Deletes an address that no person or congregation uses. */
	public ServiceResult<Void> deleteAddress(int id) {
		return call(c -> {
			if (queryOne(c, rs -> rs.getBoolean(1), "select exists (select 1 from person_address where address_id = ?)"
					+ " or exists (select 1 from congregation where address_id = ?)", id, id))
				throw new SQLException(Resources.getErrString("AddressInUse"));
			update(c, "delete from address where id = ?", id);
			return null;
		});
	}

	/**
	 * Stores a person's address list as VAddressList leaves it: the addresses removed for everyone
	 * are taken from all their persons (and deleted unless a congregation uses them), the person's
	 * stored entries missing from the list are removed, new addresses (id below 1) are stored, the
	 * edited shared ones (addressChanged) changed for everyone, and the entries stored with their
	 * periods, a period for all users (validityForAll) on every entry of that address. The list's
	 * objects are not changed; read the list again after the save.
	 */
	public ServiceResult<Void> savePersonAddresses(int personId, List<DomPersonAddress> list, List<Integer> deletedAddressIds) {
		return call(c -> {
			savePersonAddresses(c, personId, list, deletedAddressIds);
			return null;
		});
	}

	/** The work of savePersonAddresses in the caller's transaction, so that a person save can include it. */
	static void savePersonAddresses(Connection c, int personId, List<DomPersonAddress> list, List<Integer> deletedAddressIds)
			throws SQLException, ObjectNotFound {
		for (int id : deletedAddressIds) {
			refuseReadOnly(c, id);
			update(c, "delete from person_address where address_id = ?", id);
			update(c, "delete from address where id = ? and not exists (select 1 from congregation where address_id = ?)", id, id);
		}
		List<Integer> kept = list.stream().map(DomPersonAddress::getId).collect(Collectors.toList());
		for (int id : query(c, rs -> rs.getInt(1), "select id from person_address where person_id = ?", personId))
			if (!kept.contains(id))
				update(c, "delete from person_address where id = ?", id);
		for (DomPersonAddress pa : list) {
			int addressId = pa.getAddressId() == null ? insertAddress(c, pa.getAddress()) : pa.getAddressId();
			if (pa.getAddressId() != null && pa.isAddressChanged())
				updateAddress(c, pa.getAddress());
			if (pa.getId() < 1)
				update(c, "insert into person_address (person_id, address_id, valid_from, valid_to) values (?, ?, ?, ?)",
						personId, addressId, pa.getValidFrom(), pa.getValidTo());
			else
				update(c, "update person_address set address_id = ?, valid_from = ?, valid_to = ? where id = ? and person_id = ?",
						addressId, pa.getValidFrom(), pa.getValidTo(), pa.getId(), personId);
			if (pa.isValidityForAll()) {
				refuseReadOnly(c, addressId);
				update(c, "update person_address set valid_from = ?, valid_to = ? where address_id = ?", pa.getValidFrom(),
						pa.getValidTo(), addressId);
			}
		}
	}

	/** Stores the address as a new one and gives its id. */
	static int insertAddress(Connection c, DomAddress a) throws SQLException {
		return update(c, "insert into address (street, house, postcode, city, county, country, phone, comment)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?) returning id", a.getStreet(), a.getHouse(), a.getPostcode(), a.getCity(),
				a.getCounty(), a.getCountry(), a.getPhone(), a.getComment());
	}

	static void updateAddress(Connection c, DomAddress a) throws SQLException, ObjectNotFound {
		refuseReadOnly(c, a.getId());
		if (update(c, "update address set street = ?, house = ?, postcode = ?, city = ?, county = ?, country = ?, phone = ?,"
				+ " comment = ? where id = ?", a.getStreet(), a.getHouse(), a.getPostcode(), a.getCity(), a.getCounty(),
				a.getCountry(), a.getPhone(), a.getComment(), a.getId()) == 0)
			throw new ObjectNotFound(Resources.getErrString("ObjectNotFound"));
	}

	static void refuseReadOnly(Connection c, int id) throws SQLException {
		if (Boolean.TRUE.equals(queryOne(c, rs -> rs.getBoolean(1), "select " + READ_ONLY + " from address a where a.id = ?",
				session().getUser().isSuperuser(), session().getUser().getId(), Permission.Write.ordinal(), id)))
			throw new SQLException(Resources.getErrString("AddressReadOnly"));
	}

	/** Every address or only those in duplicate groups, duplicates next to each other, groups numbered from 1. */
	private static List<DomDuplicateAddress> list(Connection c, boolean all) throws SQLException {
		List<DomDuplicateAddress> list = query(c, rs -> {
			DomDuplicateAddress a = address(rs, new DomDuplicateAddress());
			a.setPersonsCount(rs.getInt("persons"));
			a.setModifiable(!rs.getBoolean("read_only"));
			a.setDupGroup(rs.getInt("same") > 1 ? rs.getInt("place") : 0);
			return a;
		}, "select a.*, (select count(distinct person_id) from person_address where address_id = a.id) as persons, " + READ_ONLY
				+ " as read_only, dense_rank() over (order by " + PLACE + ") as place, count(*) over (partition by " + PLACE
				+ ") as same from address a order by " + PLACE + ", a.id", session().getUser().isSuperuser(), session().getUser().getId(),
				Permission.Write.ordinal());
		// The ranks of the places become group numbers 1, 2, ... for the places used more than once.
		Map<Integer, Integer> groups = new HashMap<Integer, Integer>();
		for (DomDuplicateAddress a : list)
			if (a.getDupGroup() != 0)
				a.setDupGroup(groups.computeIfAbsent(a.getDupGroup(), place -> groups.size() + 1));
		if (!all)
			list.removeIf(a -> a.getDupGroup() == 0);
		return list;
	}

	static DomAddress address(ResultSet rs) throws SQLException {
		return address(rs, new DomAddress());
	}

	private static <T extends DomAddress> T address(ResultSet rs, T a) throws SQLException {
		a.setId(rs.getInt("id"));
		a.setStreet(rs.getString("street"));
		a.setHouse(rs.getString("house"));
		a.setPostcode(rs.getString("postcode"));
		a.setCity(rs.getString("city"));
		a.setCounty(rs.getString("county"));
		a.setCountry(rs.getString("country"));
		a.setPhone(rs.getString("phone"));
		a.setComment(rs.getString("comment"));
		return a;
	}
}
