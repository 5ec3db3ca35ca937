/*
 * Asks whether to use an event that was found or to create a new one, offering two answers in a
 * VQuestionOption. okPressed maps answer 0 to USE_FOUND and answer 1 to CREATE_NEW, and cancelling
 * gives NONE; callers read the choice with getEventResult after the dialog closes. When
 * canUseFound is false, answer 0 is disabled, answer 1 is preselected and a different question key
 * is used.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.view.VQuestionOption;
import eelk.koguja.lib.util.Resources;

import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgSelectEvent extends OKCancelDialog {
    private static final int MIN_WIDTH = 360;
    private static final int MIN_HEIGHT = 180;

    /**
     * Stays NONE until OK is pressed with answer 0 or 1 selected; Cancel resets it.
     */
    private SelectEventResult eventResult = SelectEventResult.NONE;
    private boolean canUseFound = true;

    private VQuestionOption vwQuestionOptions;

    public DlgSelectEvent(Shell parentShell) {
        super(parentShell);
    }

    public DlgSelectEvent(IShellProvider provider) {
        super(provider);
    }

    public SelectEventResult getEventResult() {
        return eventResult;
    }

    /**
     * Before the widgets exist only the field is set, and createDialogArea applies it; after that,
     * answer 0 is enabled or disabled, but the question text is not changed.
     */
    public void setCanUseFound(boolean value) {
        canUseFound = value;
        if (vwQuestionOptions != null && !vwQuestionOptions.isDisposed()) {
            vwQuestionOptions.setAnswerEnabled(0, value);
            if (!value)
                vwQuestionOptions.selectAnswer(1);
        }
    }

    public Control createContents(Composite parent) {
        Composite panel = (Composite)super.createContents(parent);

        getShell().setText(Resources.getString("DlgSelectEvent"));
        getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

        return panel;
    }

    protected void okPressed() {
        eventResult = SelectEventResult.NONE;

        // Any index other than 0 or 1 leaves NONE, yet the dialog still closes through the base OK
        // handling.
        switch (vwQuestionOptions.getSelectedAnswer()) {
            case 0:
                eventResult = SelectEventResult.USE_FOUND;
                break;
            case 1:
                eventResult = SelectEventResult.CREATE_NEW;
                break;
        }

        super.okPressed();
    }

    protected void cancelPressed() {
        eventResult = SelectEventResult.NONE;
        super.cancelPressed();
    }

    protected Control createDialogArea(Composite parent) {
        Composite panel = (Composite)super.createDialogArea(parent);

        int options = 2;

        vwQuestionOptions = new VQuestionOption(panel, options);
        vwQuestionOptions.setLayoutData(new GridData(GridData.FILL_BOTH));

        // The question is passed as a key string as it stands, while the answer texts go through
        // Resources.getString.
        vwQuestionOptions.setQuestion(canUseFound ? "DlgSelectEvent.lblQuestion.Found" : "DlgSelectEvent.lblQuestion.NotFound");

        vwQuestionOptions.setAnswer(0, Resources.getString("DlgSelectEvent.btnUseFound"));
        vwQuestionOptions.setAnswer(1, Resources.getString("DlgSelectEvent.btnCreateNew"));

        vwQuestionOptions.setAnswerEnabled(0, canUseFound);

        if (!canUseFound)
            vwQuestionOptions.selectAnswer(1);

        // Returns the parent rather than the panel that holds the options.
        return parent;
    }

    /**
     * Each result carries a numeric type, 0 to 2, which is readable only inside this package
     * through getType.
     */
    public enum SelectEventResult {
        NONE(0), USE_FOUND(1), CREATE_NEW(2);

        private final int type;

        SelectEventResult(int type) {
            this.type = type;
        }

        int getType() {
            return type;
        }
    }

}
