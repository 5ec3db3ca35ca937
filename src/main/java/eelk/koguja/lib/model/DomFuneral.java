/*
 * A funeral record: besides the person's book entry, the death as the certificate gives it, the
 * burial permission and whether it is a reburial.
 */
package eelk.koguja.lib.model;

import java.sql.Date;
import java.util.Map;

/**
 * Inherits the person's names and birth date from DomPersonRecord, so a funeral row prints and
 * reports the deceased as written in the book.
 */
public class DomFuneral extends DomPersonRecord {
	private Date deathDate;
	private String deathPlace;
	private String deathCertNo;
	private boolean burialPermission;
	/**
	 * Read by isReburial() and written by setIsReburial(); fields() lists it under the key
	 * Record.reburial.
	 */
	private boolean isReburial;

	public Date getDeathDate() { return deathDate; }
	public void setDeathDate(Date value) { deathDate = value; }
	public String getDeathPlace() { return deathPlace; }
	public void setDeathPlace(String value) { deathPlace = value; }
	public String getDeathCertNo() { return deathCertNo; }
	public void setDeathCertNo(String value) { deathCertNo = value; }
	public boolean isBurialPermission() { return burialPermission; }
	public void setBurialPermission(boolean value) { burialPermission = value; }
	public boolean isReburial() { return isReburial; }
	public void setIsReburial(boolean value) { isReburial = value; }

	/**
	 * Adds the funeral's own entries to the map from super.fields(). Because they are put last,
	 * they follow the inherited name and date entries in report order. The booleans go in as
	 * Boolean values, not text.
	 */
	@Override
	public Map<String, Object> fields() {
		Map<String, Object> f = super.fields();
		f.put("Record.deathDate", deathDate);
		f.put("Record.deathPlace", deathPlace);
		f.put("Record.deathCertNo", deathCertNo);
		f.put("Record.burialPermission", burialPermission);
		f.put("Record.reburial", isReburial);
		return f;
	}
}
