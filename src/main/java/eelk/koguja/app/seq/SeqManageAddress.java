/*
 * Shared base for address sequences. It holds the address being handled, the id of the current
 * person and a flag for whether a change applies to everyone using the address. Subclasses call
 * getPersonsUsingAddress to load the public persons linked to the address and excludeCurrentPerson
 * to drop the current person, and then decide whether others are affected.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.model.DomAddress;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqManageAddress extends Sequence
{
	public static final Logger logger = LogManager.getLogger(SeqManageAddress.class);
	private static final PersonReadService personReadService = new PersonReadService();

	private DomAddress address;
	private Integer personId;
	private boolean isGlobal = false;

	public SeqManageAddress(Shell parent)
	{
		super(parent);
	}

	public DomAddress getAddress()
	{
		return address;
	}

	public void setAddress(DomAddress value)
	{
		address = value;
	}

	protected List<DomPerson> excludeCurrentPerson(List<DomPerson> persons)
	{
		// A null personId keeps every person. Otherwise ids are compared as ints; for example,
		// personId 7 removes the entry with id 7 and keeps the rest.
		return persons.stream()
			.filter(p -> personId == null || p.getId() != personId.intValue())
			.collect(Collectors.toList());
	}

	protected List<DomPerson> getPersonsUsingAddress()
	{
		// An address must be set before this is called. A service failure is shown to the user and
		// returned as null, which callers treat as failure.
		try
		{
			// Load the public persons using this address
			ServiceResult<List<DomPerson>> result = personReadService.listPublicPersonsWithAddress(getAddress().getId());

			if (result.isFailure())
				throw new SQLException(result.getError().getMessage(), result.getError().getCause());

			return result.getValue();
		}
		catch (SQLException ex)
		{
			SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
			return null;
		}
	}

	public Integer getPersonId()
	{
		return personId;
	}

	public void setPersonId(Integer value)
	{
		personId = value;
	}

	public boolean isGlobal()
	{
		return isGlobal;
	}

	/**
	 * Only subclasses can change the flag; SeqModifyAddressValidity resets it at the start of each
	 * run.
	 */
	protected void setGlobal(boolean value)
	{
		isGlobal = value;
	}
}
