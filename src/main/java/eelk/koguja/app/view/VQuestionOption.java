/*
 * A question with a row of mutually exclusive answers (radio buttons), numbered from 0. The
 * question is given as a resource key, the answers as their texts. No answer is selected until the
 * user or selectAnswer chooses one.
 */
package eelk.koguja.app.view;

import eelk.koguja.lib.util.Resources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VQuestionOption extends Composite {
	private final Label lblQuestion;
	private final Button[] answers;
	private int selected = -1;

	public VQuestionOption(Composite parent, int options) {
		super(parent, SWT.NONE);
		setLayout(new GridLayout(1, false));
		lblQuestion = new Label(this, SWT.WRAP);
		lblQuestion.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		answers = new Button[options];
		for (int i = 0; i < options; i++) {
			int index = i;
			answers[i] = new Button(this, SWT.RADIO);
			// A click selects one radio button and deselects the others; both send this event.
			answers[i].addListener(SWT.Selection, e -> {
				if (answers[index].getSelection())
					selected = index;
			});
		}
	}

	public void setQuestion(String key) {
		lblQuestion.setText(Resources.getString(key));
	}

	public void setAnswer(int index, String text) {
		answers[index].setText(text);
	}

	public void setAnswerEnabled(int index, boolean enabled) {
		answers[index].setEnabled(enabled);
	}

	public void selectAnswer(int index) {
		for (int i = 0; i < answers.length; i++)
			answers[i].setSelection(i == index);
		selected = index;
	}

	/** The selected answer's index, or -1 when none is selected. */
	public int getSelectedAnswer() {
		return selected;
	}
}
