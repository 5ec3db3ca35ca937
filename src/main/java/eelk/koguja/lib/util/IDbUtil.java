/*
 * The permission levels of a user in a congregation, lowest first; a level grants the ones before
 * it.
 */
package eelk.koguja.lib.util;

public interface IDbUtil {
	enum Permission {
		Read, Write, Delete, Admin
	}
}
