/*
 * Lets the user type a new address, then checks the stored addresses for duplicates before keeping
 * it. exec opens DlgAddressEdit with the congregation flag and the prefill id set by the caller.
 * If the service finds duplicates, DlgDuplicateAddress shows them together with the people using
 * each, so an existing address can be picked instead. Otherwise the typed address is saved through
 * AddressEditService inside a progress operation, unless deferSave leaves saving to the caller.
 * After exec returns, the caller reads the outcome from getAddress.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgAddressEdit;
import eelk.koguja.app.dlg.DlgDuplicateAddress;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomAddressUsers;
import eelk.koguja.lib.service.AddressEditService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqNewAddress extends Sequence {
	private static final Logger logger = LogManager.getLogger(SeqNewAddress.class);
  private static final AddressEditService addressEditService = new AddressEditService();

  /**
   * Congregation id passed to the dialog view for prefilling; null means nothing is preset.
   */
  private Integer preCongId = null;
  private boolean isCongregationAddress = false;
  /**
   * When true, exec returns the typed address without saving it.
   */
  private boolean deferSave = false;
  private DomAddress address;
  private DlgAddressEdit dlgAddAddress;
  private DlgDuplicateAddress dlgDuplicateAddress;

  public SeqNewAddress(Shell modalParent) {
    super(modalParent);
  }

  public DomAddress getAddress() {
    return address;
  }

  public void setPrefillCong(Integer value) {
    preCongId = value;
  }

  public boolean isCongregationAddress() {
    return isCongregationAddress;
  }

  public void setCongregationAddress(boolean isCongregationAddress) {
    this.isCongregationAddress = isCongregationAddress;
  }

  public void setDeferSave(boolean value) {
    this.deferSave = value;
  }

  @Override
  protected SeqResult exec() {

    // Cleared first so getAddress returns null after a cancelled or failed run.
    address = null;

    if (dlgAddAddress == null) {
      dlgAddAddress = new DlgAddressEdit(modalParent);
    }
    dlgAddAddress.create();
    dlgAddAddress.setSaveOnOk(false);
    dlgAddAddress.getView().setCongregationAddress(isCongregationAddress());
    dlgAddAddress.getView().setPrefillCong(preCongId);
    if (dlgAddAddress.open() != Window.OK) {
      return SeqResult.SeqCancelled;
    }

    DomAddress typed = dlgAddAddress.getView().getAddress();

    ServiceResult<List<DomAddress>> dupResult = addressEditService.findDuplicateAddresses(typed);
    if (dupResult.isSuccess()) {
      List<DomAddress> duplicates = dupResult.getValue();
      if (!duplicates.isEmpty()) {
        // Built anew each time because the duplicate list and its users are constructor arguments.
        dlgDuplicateAddress = new DlgDuplicateAddress(modalParent.getShell(),
            duplicates, loadUsers(duplicates));
        dlgDuplicateAddress.create();

        switch (dlgDuplicateAddress.open()) {
        case Window.CANCEL:
          return SeqResult.SeqCancelled;
        // An OK with no selection falls out of the switch and continues to save the typed address,
        // as does any return code other than OK and CANCEL.
        case Window.OK:
          if (dlgDuplicateAddress.getSelectedAddress() != null) {
            address = dlgDuplicateAddress.getSelectedAddress();
            return SeqResult.SeqCompleted;
          }
        }
      }
    } else {
      // A failed duplicate lookup is reported but does not stop the flow; the typed address is
      // then saved as if no duplicates existed.
      SwtExceptionHandler.instance().Ex(new RuntimeException(dupResult.getError().getMessage()), logger,
          Resources.getErrString("Load"));
    }

    // Short-circuit: save runs only when saving is not deferred, and a failed save leaves address
    // null.
    if (!deferSave && !save(typed)) {
      return SeqResult.SeqFailed;
    }
    address = typed;
    return SeqResult.SeqCompleted;
  }

  /**
   * Maps each duplicate's id to its users. On failure it logs a warning and returns an empty map,
   * so the duplicate dialog still opens, just without user details.
   */
  private Map<Integer, DomAddressUsers> loadUsers(List<DomAddress> duplicates) {
    ServiceResult<Map<Integer, DomAddressUsers>> result = addressEditService
        .listAddressUsers(duplicates.stream().map(BusinessObject::getId).collect(Collectors.toList()));
    if (result.isFailure()) {
      logger.warn("Could not load persons using duplicate addresses: {}", result.getError().getMessage());
      return Collections.emptyMap();
    }
    return result.getValue();
  }

  private boolean save(DomAddress typed) {
    // A one-element array lets the lambda report success, since a captured local variable must be
    // effectively final.
    final boolean[] saved = new boolean[] { false };
    Operation.run(parent, true, p -> {
      p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
      ServiceResult<Integer> result = addressEditService.saveAddress(typed, true);
      p.done();
      // The service error is shown through the exception handler as an SQLException that keeps the
      // original cause; saved stays false, so exec returns SeqFailed.
      if (result.isFailure()) {
        SwtExceptionHandler.instance().Ex(new SQLException(result.getError().getMessage(), result.getError().getCause()),
            logger, Resources.getErrString("Save"));
      } else {
        saved[0] = true;
      }
    });
    return saved[0];
  }

}
