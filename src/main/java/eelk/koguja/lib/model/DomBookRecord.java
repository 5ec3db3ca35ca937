/*
 * A church-book record (baptism, confirmation, wedding, funeral): besides date and number, the
 * congregation's name as written in the book and the state (1 = complete, 2 = started from a
 * person card).
 */
package eelk.koguja.lib.model;

import java.util.Map;

public abstract class DomBookRecord extends DomRecord {
	private String congregationName;
	private int state = 1;

	public String getCongregationName() { return congregationName; }
	public void setCongregationName(String value) { congregationName = value; }
	public int getState() { return state; }
	public void setState(int value) { state = value; }

	@Override
	public Map<String, Object> fields() {
		Map<String, Object> f = super.fields();
		f.put("Record.congregationName", congregationName);
		return f;
	}
}
