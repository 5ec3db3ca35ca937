/*
 * Asks the user for a new validity period for an address. When other persons share that address,
 * it first asks whether the change should apply to all of them. It uses the base class to list the
 * address's users and stores that answer in the global flag. Callers set the address, person id
 * and current dates first, and read the chosen dates back through getValidFrom and getValidTo
 * after a completed run.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.dlg.DlgSetValidityPeriodAddress;
import eelk.koguja.app.dlg.DlgValidityAddress;
import eelk.koguja.lib.model.DomPerson;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SeqModifyAddressValidity extends SeqManageAddress
{
	public static final Logger logger = LogManager.getLogger(SeqModifyAddressValidity.class);

	private Date validFrom;
	private Date validTo;
	private DlgValidityAddress dlgValidityAddress;
	private DlgSetValidityPeriodAddress dlgValidityPeriod;

	public SeqModifyAddressValidity(Shell parent)
	{
		super(parent);
	}

	public Date getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(Date value)
	{
		validFrom = value;
	}

	public Date getValidTo()
	{
		return validTo;
	}

	public void setValidTo(Date value)
	{
		validTo = value;
	}

	@Override
	protected SeqResult exec()
	{
		// Reset at the start so a flag from an earlier run of the same instance does not carry
		// over.
		setGlobal(false);

		if (getAddress() == null)
			return SeqResult.SeqFailed;

		// check if address is used by other persons
		if (getAddress().getId() > 0)
		{
			List<DomPerson> persons = getPersonsUsingAddress();

			if (persons == null)
				return SeqResult.SeqFailed;

			if (!excludeCurrentPerson(persons).isEmpty())
			{
				if (dlgValidityAddress == null)
					dlgValidityAddress = new DlgValidityAddress(modalParent.getShell());

				dlgValidityAddress.setAddressText(getAddress().toString());
				// The dialog gets the full list, current person included, while the check above
				// uses the filtered one.
				dlgValidityAddress.setPersons(persons);

				if (dlgValidityAddress.open() != Window.OK)
					return SeqResult.SeqCancelled;

				setGlobal(dlgValidityAddress.validateAll());
			}
		}

		// set validity period
		if (dlgValidityPeriod == null)
			dlgValidityPeriod = new DlgSetValidityPeriodAddress(modalParent.getShell());

		// The dialog is created so its view can be filled with the current dates and refreshed
		// before it opens.
		dlgValidityPeriod.create();
		dlgValidityPeriod.getView().setValidFrom(getValidFrom());
		dlgValidityPeriod.getView().setValidTo(getValidTo());
		dlgValidityPeriod.getView().refresh();

		if (dlgValidityPeriod.open() != Window.OK)
			return SeqResult.SeqCancelled;

		// The dates are stored only after OK; cancelling leaves the previous values.
		setValidFrom(dlgValidityPeriod.getView().getValidFrom());
		setValidTo(dlgValidityPeriod.getView().getValidTo());

		return SeqResult.SeqCompleted;
	}
}
