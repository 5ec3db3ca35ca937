/*
 * Thrown when an object asked for by its id is not stored.
 */
package eelk.koguja.lib.model;

public class ObjectNotFound extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectNotFound(String message) {
		super(message);
	}
}
