/*
 * Decides before an update whether the edited object may be written. Cancel when the user lacks
 * Write on it (the DbUtil check tells the user). Otherwise, when the stored object was changed
 * since it was loaded (its stored modification time differs from the object's), the user chooses
 * to overwrite it (Save), to keep the stored version and close (Skip) or to go back (Cancel);
 * else Save.
 */
package eelk.koguja.app.seq;

import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.Resources;

import java.sql.Timestamp;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public abstract class SeqCanSave<T extends BusinessObject> extends Sequence {
	private static final Logger logger = LogManager.getLogger(SeqCanSave.class);

	public enum SaveAction {
		Save, Skip, Cancel
	}

	private T object;
	private SaveAction saveAction = SaveAction.Cancel;

	public SeqCanSave(Shell parent) {
		super(parent);
	}

	public void setObject(T value) { object = value; }
	public SaveAction getSaveAction() { return saveAction; }

	/** Whether the user may write the stored object; a refusal is shown to the user. */
	protected abstract boolean canWrite(int id);

	protected abstract ServiceResult<Timestamp> loadModified(int id);

	@Override
	protected SeqResult exec() {
		saveAction = SaveAction.Cancel;
		if (!canWrite(object.getId()))
			return SeqResult.SeqCancelled;

		ServiceResult<Timestamp> stored = loadModified(object.getId());
		if (stored.isFailure()) {
			ServiceErrorPresenter.show(stored.getError(), logger, "Load");
			return SeqResult.SeqFailed;
		}
		if (Objects.equals(stored.getValue(), object.getModified())) {
			saveAction = SaveAction.Save;
			return SeqResult.SeqCompleted;
		}

		// Button order gives the answer's index; closing the dialog (-1) goes back to editing.
		int answer = new MessageDialog(modalParent, Resources.getGenString("Confirmation"), null,
				Resources.getString("SeqCanSave.lblChanged"), MessageDialog.QUESTION, 0,
				Resources.getString("SeqCanSave.btnSave"), Resources.getString("SeqCanSave.btnSkip"),
				Resources.getGenString("Cancel")).open();
		saveAction = answer == 0 ? SaveAction.Save : answer == 1 ? SaveAction.Skip : SaveAction.Cancel;
		return saveAction == SaveAction.Cancel ? SeqResult.SeqCancelled : SeqResult.SeqCompleted;
	}
}
