/*
 * A step of the program's work that the user goes through, possibly with dialogs: exec does it and
 * tells how it ended. parent and modalParent are both the shell given to the constructor; the
 * former hosts progress and messages, the latter the sequence's dialogs.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.util.Resources;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Shell;

public abstract class Sequence {
	private static final Logger logger = LogManager.getLogger(Sequence.class);

	public enum SeqResult {
		SeqCompleted, SeqCancelled, SeqFailed
	}

	protected Shell parent;
	protected Shell modalParent;

	public Sequence(Shell parent) {
		this.parent = parent;
		this.modalParent = parent;
	}

	protected abstract SeqResult exec();

	/** Runs the sequence; an unexpected exception is reported and ends it as failed. */
	public static SeqResult execSequence(Sequence seq) {
		try {
			return seq.exec();
		} catch (RuntimeException e) {
			SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Sequence"));
			return SeqResult.SeqFailed;
		}
	}
}
