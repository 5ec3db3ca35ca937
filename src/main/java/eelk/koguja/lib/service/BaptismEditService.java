/*
 * Loads and saves baptism records (see RecordEditService).
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomBaptism;

public class BaptismEditService extends PersonRecordEditService<DomBaptism> {
	public BaptismEditService() {
		super("baptism", DomBaptism::new);
		column("is_god_father", Boolean.class, DomBaptism::isGodFather, DomBaptism::setIsGodFather);
	}
}
