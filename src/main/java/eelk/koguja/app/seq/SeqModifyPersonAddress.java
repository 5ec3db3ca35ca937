/*
 * Runs the interactive edit of an address attached to a person and decides whether a saved address
 * that others share is changed for everyone or replaced by a new address for this person only.
 * exec asks that question through DlgModifyAddress only when the address is saved and someone
 * besides the current person uses it. It then opens DlgAddressEdit on a new DomAddress built from
 * the current one. The edited result is handed back through setAddress, and isAddressChanged
 * reports whether a saved shared address was edited in place. Both dialogs are created lazily and
 * reused on later runs.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.app.dlg.DlgModifyAddress;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;

import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyPersonAddress extends SeqManageAddress {
  private DlgAddressEdit dlgAddressEdit;
  private DlgModifyAddress dlgModifyAddress;
  /**
   * Set only at the end of a completed run where a saved address was edited for all of its users.
   */
  private boolean addressChanged;

  public SeqModifyPersonAddress(Shell modalParent) {
    super(modalParent);
  }

  public boolean isAddressChanged() {
    return addressChanged;
  }

  @Override
  protected SeqResult exec() {

    // Reset first so a cancelled or failed run never reports a change left over from an earlier
    // run.
    addressChanged = false;

    DomAddress address = getAddress();
    if (address == null) return SeqResult.SeqFailed;

    // An id above zero marks an address already stored; for an unsaved one the sharing question is
    // skipped entirely.
    boolean isSaved = address.getId() > 0;
    boolean newAddreesForThisPersonOnly = false;

    if (isSaved) {
      // Address exists in DB

      // Are there other persons using this address?
      List<DomPerson> persons = getPersonsUsingAddress();
      if (persons == null) return SeqResult.SeqFailed;

      // The question is asked only when another person uses the address; if the current person is
      // the sole user, the edit goes straight to the shared address.
      if (!excludeCurrentPerson(persons).isEmpty()) {
        // Other persons are using the address - ask if all or only one should be used
        if (dlgModifyAddress == null) dlgModifyAddress = new DlgModifyAddress(modalParent);

        dlgModifyAddress.setAddressText(address.toString());
        dlgModifyAddress.setPersons(persons);

        if (dlgModifyAddress.open() != Window.OK) {
          return SeqResult.SeqCancelled;
        } else {
          // Declining to modify all turns the edit into a new address for this person alone.
          newAddreesForThisPersonOnly = !dlgModifyAddress.modifyAll();
        }
      }
    }

    // New / modified address needed

    if (dlgAddressEdit == null) dlgAddressEdit = new DlgAddressEdit(modalParent);

    dlgAddressEdit.create();
    dlgAddressEdit.setSaveOnOk(false);
    // The dialog edits a separate instance, so the original stays available for the equality check
    // below.
    dlgAddressEdit.getView().setAddress(new DomAddress(address));
    if (dlgAddressEdit.open() != Window.OK) return SeqResult.SeqCancelled;

    DomAddress updAddress = dlgAddressEdit.getView().getAddress();
    // Pressing OK without any difference counts as a cancellation, so nothing is replaced and
    // addressChanged stays false.
    if (updAddress.equals(address)) return SeqResult.SeqCancelled;

    // Resetting the id to 0 makes the result fail the same id > 0 test used above, so it reads as
    // unsaved.
    if (newAddreesForThisPersonOnly) {
      // Create new address with ID = 0 for current person
      updAddress.setId(0);
    } else {
    	// Existing address is updated for all persons using it
    	addressChanged = isSaved;
    }
    setAddress(updAddress);

    return SeqResult.SeqCompleted;
  }
}
