/*
 * Reads persons and what belongs to them.
 */
package eelk.koguja.lib.service;

public class PersonReadService extends BaseService {
}
