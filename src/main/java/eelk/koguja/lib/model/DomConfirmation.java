/*
 * A confirmation record.
 */
package eelk.koguja.lib.model;

public class DomConfirmation extends DomPersonRecord {
}
