/*
 * The base of the sequences that open an edit dialog on a stored object, given by its id.
 */
package eelk.koguja.app.seq;

import org.eclipse.swt.widgets.Shell;

public abstract class SeqModify extends Sequence {
	private Integer objectId;

	public SeqModify(Shell parent) {
		super(parent);
	}

	public Integer getObjectId() { return objectId; }
	public void setObjectId(Integer value) { objectId = value; }
}
