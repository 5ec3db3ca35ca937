/*
 * A push button with an arrow beside it that opens a popup menu of items (also the composite's
 * context menu). Selection listeners hear both with the ArrowButton as the event's source;
 * getSelectedIndex tells what was chosen: -1 for the button itself, 0 and up for a popup item.
 */
package eelk.koguja.app.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class ArrowButton extends Composite {
	private final Button button;
	private final Button arrow;
	private final Menu menu;
	private int selectedIndex = -1;

	public ArrowButton(Composite parent, int style) {
		super(parent, style);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = layout.horizontalSpacing = 0;
		setLayout(layout);

		button = new Button(this, SWT.PUSH);
		button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		button.addListener(SWT.Selection, e -> select(-1));

		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		menu = new Menu(this);
		setMenu(menu);
		arrow.addListener(SWT.Selection, e -> {
			Rectangle b = arrow.getBounds();
			menu.setLocation(toDisplay(b.x, b.y + b.height));
			menu.setVisible(true);
		});
	}

	public void setText(String text) {
		button.setText(text);
	}

	public void addSelectionListener(SelectionListener listener) {
		addTypedListener(listener, SWT.Selection);
	}

	public void addPopupItem(String text) {
		final int index = menu.getItemCount();
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, e -> select(index));
	}

	public void removeAllPopupitems() {
		for (MenuItem item : menu.getItems())
			item.dispose();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** Greys the button and the arrow too, which a disabled composite alone would not. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		button.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}

	private void select(int index) {
		selectedIndex = index;
		notifyListeners(SWT.Selection, new Event());
	}
}
