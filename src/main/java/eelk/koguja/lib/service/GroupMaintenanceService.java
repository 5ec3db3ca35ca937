/*
 * Creates groups.
 */
package eelk.koguja.lib.service;

import eelk.koguja.lib.model.DomGroup;

public class GroupMaintenanceService extends BaseService {
	/** The value is the new group's id. */
	public ServiceResult<Integer> createGroup(DomGroup group) {
		return call(c -> update(c, "insert into congregation_group (congregation_id, group_type_id, name) values (?, ?, ?) returning id",
				group.getCongregationId(), group.getGroupTypeId(), group.getName()));
	}
}
