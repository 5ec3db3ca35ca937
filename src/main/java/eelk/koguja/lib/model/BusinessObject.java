/*
 * The common base of stored objects: the row id (below 1 for an object not stored yet), and for the
 * objects kept with history the time of their last change, which the can-save check compares, and
 * the comment that goes with the next change.
 */
package eelk.koguja.lib.model;

import java.sql.Timestamp;

public abstract class BusinessObject {
	private int id;
	private Timestamp modified;
	private String modifiedComment;

	public int getId() { return id; }
	public void setId(int value) { id = value; }

	public Timestamp getModified() { return modified; }
	public void setModified(Timestamp value) { modified = value; }

	public String getModifiedComment() { return modifiedComment; }
	public void setModifiedComment(String value) { modifiedComment = value; }
}
