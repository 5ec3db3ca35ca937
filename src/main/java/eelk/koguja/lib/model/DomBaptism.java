/*
 * A baptism record, with the godfather mark of the book entry.
 */
package eelk.koguja.lib.model;

import java.util.Map;

public class DomBaptism extends DomPersonRecord {
	private boolean isGodFather;

	public boolean isGodFather() { return isGodFather; }
	public void setIsGodFather(boolean value) { isGodFather = value; }

	@Override
	public Map<String, Object> fields() {
		Map<String, Object> f = super.fields();
		f.put("Record.godFather", isGodFather);
		return f;
	}
}
