/*
 * Runs a relatives lookup for one person at a given relationship level as a progress operation,
 * then shows the list in a result pane, replacing what was there. The constructor fixes the person
 * and level. setPersonResult may supply that person's own row, which exec puts first when the
 * service did not return it. The runnable writes the result field and exec reads it after
 * Operation.run returns, so the pane is filled only after the runnable has finished.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VResult;
import eelk.koguja.lib.search.PersonResult;
import eelk.koguja.lib.service.PersonReadService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class SeqFindRelatives extends Sequence
{
	private static final Logger logger = LogManager.getLogger(SeqFindRelatives.class);
	private static final PersonReadService personReadService = new PersonReadService();

	private final int personId;
	private final int levelOfRelationship;
	private List<PersonResult> result;
	private final VResult vResult;
	private PersonResult personResult;

	public SeqFindRelatives(Shell parent, VResult resultPane
		, int personId
		, int level
		)
	{
		super(parent);
		this.personId = personId;
		this.levelOfRelationship = level;
		this.vResult = resultPane;
	}

	public void setPersonResult(PersonResult value)
	{
		// Values for any other person are ignored. For example, with personId 12, a value with id
		// 15 leaves personResult unchanged, so a mismatched row is never put in front.
		if (value.getId() != personId) return;
		personResult = value;
	}

	@Override
	protected SeqResult exec()
	{
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p)
			{
				p.beginTask(Resources.getString("Msg.SeqSearch.performingSearch"), IProgressMonitor.UNKNOWN);

				// Use PersonReadService to get relatives
				ServiceResult<List<PersonResult>> relativesResult = personReadService.findRelatives(personId, levelOfRelationship);

				if (relativesResult.isFailure())
				{
					p.done();
					SwtExceptionHandler.instance().Ex(relativesResult.getError().getCause(), logger, Resources.getErrString("Search"));
					return;
				}

				result = relativesResult.getValue();

				// contains relies on PersonResult equality. The person goes in at index 0 so it
				// heads the displayed list.
				if (personResult != null && !result.contains(personResult))
				{
					result.add(0, personResult);
				}

				p.done();
			}
		};

		Operation.run(parent, true, r);
		vResult.setResults(result, VResult.ResultMode.ClearExisting);
		return SeqResult.SeqCompleted;
	}

}
