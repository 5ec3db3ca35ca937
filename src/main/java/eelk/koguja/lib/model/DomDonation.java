/*
 * A donation of a person to the congregation; its date is the record's event date.
 */
package eelk.koguja.lib.model;

import java.math.BigDecimal;
import java.util.Map;

public class DomDonation extends DomRecord {
	private Integer personId;
	private BigDecimal amount;

	public Integer getPersonId() { return personId; }
	public void setPersonId(Integer value) { personId = value; }
	public BigDecimal getAmount() { return amount; }
	public void setAmount(BigDecimal value) { amount = value; }

	@Override
	public Map<String, Object> fields() {
		Map<String, Object> f = super.fields();
		f.put("Record.amount", amount);
		return f;
	}
}
