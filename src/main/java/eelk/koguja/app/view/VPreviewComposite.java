/*
 * Shows persons, baptisms, confirmations, weddings, funerals and donations as previews in a tab
 * folder, one tab per object, above a shared row of close, edit, history and refresh buttons. The
 * add methods reuse an open tab when the same kind of preview already shows that id. Otherwise
 * they build a scrolled preview, load it from the database under a progress operation and select
 * it. Every change of selected tab passes the preview to setButtonMenu, which refills the history
 * popup and enables buttons according to the user's write rights. Business object events reload or
 * close matching tabs. Double-clicks inside a person preview open related people or events, or
 * start creating a missing relative.
 */
package eelk.koguja.app.view;

import eelk.koguja.app.gui.ArrowButton;
import eelk.koguja.app.seq.SeqModify;
import eelk.koguja.app.seq.SeqModifyBaptism;
import eelk.koguja.app.seq.SeqModifyConfirmation;
import eelk.koguja.app.seq.SeqModifyDonation;
import eelk.koguja.app.seq.SeqModifyFuneral;
import eelk.koguja.app.seq.SeqModifyPerson;
import eelk.koguja.app.seq.SeqModifyWedding;
import eelk.koguja.app.seq.SeqNewPerson;
import eelk.koguja.app.seq.Sequence;
import eelk.koguja.app.util.util.DbUtil;
import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.ServiceErrorPresenter;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.lib.events.BusinessObjectEventFactory;
import eelk.koguja.lib.events.IBusinessObjectListener;
import eelk.koguja.lib.model.BusinessObject;
import eelk.koguja.lib.model.DomBaptism;
import eelk.koguja.lib.model.DomConfirmation;
import eelk.koguja.lib.model.DomDonation;
import eelk.koguja.lib.model.DomFuneral;
import eelk.koguja.lib.model.DomPerson;
import eelk.koguja.lib.model.DomRelationship;
import eelk.koguja.lib.model.DomShortEvent;
import eelk.koguja.lib.model.DomWedding;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.service.AuthorizationService;
import eelk.koguja.lib.service.RelationshipService;
import eelk.koguja.lib.service.ServiceResult;
import eelk.koguja.lib.util.IDbUtil;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Acts as its own listener for button and tab selections, double-clicks on person preview fields,
 * and business object events. All handlers assume initControls has already created the tab folder
 * and the buttons.
 */
public class VPreviewComposite extends View implements
		SelectionListener, MouseListener, IBusinessObjectListener {
	private static final Logger logger = LogManager.getLogger(VPreviewComposite.class);
	/**
	 * Static, so all instances share one authorization service; only canEditAndBrowseHistory uses
	 * it.
	 */
	private static final AuthorizationService authorizationService = new AuthorizationService();
	/**
	 * Used only to store the relationship created when a missing relative is added from a person
	 * preview.
	 */
	private final RelationshipService relationshipService = new RelationshipService();
 
	/**
	 * Each item's control is a ScrolledComposite whose content is a VPreview. Every lookup in this
	 * class casts along that chain without checking it.
	 */
	private TabFolder tbfPreview;

	private Button btnClose;
	private Button btnEdit;
	/**
	 * Its popup lists the selected preview's history entries; choosing one reloads that preview at
	 * the chosen entry through loadHistory.
	 */
	private ArrowButton btnHistory;
	private Button btnRefresh;

	/**
	 * Creates a new instance of the composite with the style set to zero
	 */
	public VPreviewComposite(Composite parent) {
		this(parent, 0);
	}

	/**
	 * Creates a new instance of the composite with the given parent and style.
	 */
	public VPreviewComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Tabs are matched by preview class and id, so a baptism tab with the same number does not
	 * count as a duplicate. Unlike the event openers, no read-permission check runs before a
	 * person tab is built.
	 */
	public void addPerson(int personID) {
		// before adding the object into the composite check first if one
		// of the openned tabs (if any) contains the same object identifier
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VPersonPreview) {
				// A match only selects the existing tab and resyncs the buttons; the preview is
				// not reloaded.
				if (vw.getObjectID() == personID) {
					tbfPreview.setSelection(new TabItem[] { tbi });
					setButtonMenu(vw);
					return;
				}
			}
		}

		// The new item is appended at the end of the folder; the scroller is created as a child of
		// the folder and attached to the item later by addObject.
		TabItem tbi = new TabItem(tbfPreview, SWT.NONE);
		ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.H_SCROLL
				| SWT.V_SCROLL);
		VPersonPreview vw = new VPersonPreview(cmp);

		// Routes double-clicks on the relative fields and on the event, child and relative tables
		// to mouseDoubleClick.
		vw.getTxtFather().addMouseListener(this);
		vw.getTxtMother().addMouseListener(this);
		vw.getTxtSpouse().addMouseListener(this);
		vw.getTblEvents().addMouseListener(this);
		vw.getTblChildren().addMouseListener(this);
		vw.getTblRelatives().addMouseListener(this);
		addObject(personID, tbi, cmp, vw);
	}

	public void addBaptism(int baptismID) {
		// before adding the object into the composite check first if one
		// of the openned tabs (if any) contains the same object identifier
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VBaptismPreview) {
				if (vw.getObjectID() == baptismID) {
					tbfPreview.setSelection(new TabItem[] { tbi });
					setButtonMenu(vw);
					return;
				}
			}
		}

		// Runs after the duplicate lookup, so an already open baptism is reselected without
		// checking permission again; when the check fails nothing is created.
		if (!DbUtil.checkUserBaptism(IDbUtil.Permission.Read,
				baptismID, getShell()))
			return;

		TabItem tbi = new TabItem(tbfPreview, SWT.NONE);
		ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.H_SCROLL
				| SWT.V_SCROLL);
		VBaptismPreview vw = new VBaptismPreview(cmp);
		addObject(baptismID, tbi, cmp, vw);
	}

	public void addConfirmation(int confirmationID) {
		// before adding the object into the composite check first if one
		// of the openned tabs (if any) contains the same object identifier
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VConfirmationPreview) {
				if (vw.getObjectID() == confirmationID) {
					tbfPreview.setSelection(new TabItem[] { tbi });
					setButtonMenu(vw);
					return;
				}
			}
		}

		if (!DbUtil.checkUserConfirmation(IDbUtil.Permission.Read,
				confirmationID, getShell()))
			return;

		TabItem tbi = new TabItem(tbfPreview, SWT.NONE);
		ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.H_SCROLL
				| SWT.V_SCROLL);
		VConfirmationPreview vw = new VConfirmationPreview(cmp);

		addObject(confirmationID, tbi, cmp, vw);
	}

	public void addWedding(int weddingID) {
		// before adding the object into the composite check first if one
		// of the openned tabs (if any) contains the same object identifier
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VWeddingPreview) {
				if (vw.getObjectID() == weddingID) {
					tbfPreview.setSelection(new TabItem[] { tbi });
					setButtonMenu(vw);
					return;
				}
			}
		}

		if (!DbUtil.checkUserWedding(IDbUtil.Permission.Read,
				weddingID, getShell()))
			return;

		TabItem tbi = new TabItem(tbfPreview, SWT.NONE);
		ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.H_SCROLL
				| SWT.V_SCROLL);
		VWeddingPreview vw = new VWeddingPreview(cmp);
		addObject(weddingID, tbi, cmp, vw);
	}

	public void addFuneral(int funeralID) {
		// before adding the object into the composite check first if one
		// of the openned tabs (if any) contains the same object identifier
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VFuneralPreview) {
				if (vw.getObjectID() == funeralID) {
					tbfPreview.setSelection(new TabItem[] { tbi });
					setButtonMenu(vw);
					return;
				}
			}
		}

		if (!DbUtil.checkUserFuneral(IDbUtil.Permission.Read,
				funeralID, getShell()))
			return;

		TabItem tbi = new TabItem(tbfPreview, SWT.NONE);
		ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.H_SCROLL
				| SWT.V_SCROLL);
		VFuneralPreview vw = new VFuneralPreview(cmp);
		addObject(funeralID, tbi, cmp, vw);
	}

	/**
	 * Same steps as the other event openers: duplicate lookup, then a read-permission check
	 * through DbUtil, then addObject.
	 */
	public void addDonation(int donationID) {
		// before adding the object into the composite check first if one
		// of the openned tabs (if any) contains the same object identifier
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VDonationPreview) {
				if (vw.getObjectID() == donationID) {
					tbfPreview.setSelection(new TabItem[] { tbi });
					setButtonMenu(vw);
					return;
				}
			}
		}

		if (!DbUtil.checkUserDonation(IDbUtil.Permission.Read,
				donationID, getShell()))
			return;

		TabItem tbi = new TabItem(tbfPreview, SWT.NONE);
		ScrolledComposite cmp = new ScrolledComposite(tbfPreview, SWT.H_SCROLL
				| SWT.V_SCROLL);
		VDonationPreview vw = new VDonationPreview(cmp);
		addObject(donationID, tbi, cmp, vw);
	}

	/**
	 * With nothing selected the index is -1, and closeTab(int) then returns false.
	 */
	public boolean closeTab() {
		return closeTab(tbfPreview.getSelectionIndex());
	}

	/**
	 * Keeps closing the first tab until closeTab(0) reports an out-of-range index. Returns true
	 * when at least one tab was closed, and false for a folder that was already empty.
	 */
	public boolean closeAllTabs() {
		boolean closed = false;
		while (closeTab(0) == true)
			closed = true;

		return closed;
	}

	public boolean closeTab(int i) {
		// Any out-of-range index, including the -1 given when nothing is selected, leaves the
		// folder unchanged and returns false.
		if (i >= 0 && i < tbfPreview.getItemCount()) {
			tbfPreview.getItem(i).dispose();

			// After disposal a selection index of -1 means the folder is empty; otherwise the
			// folder has moved the selection to another tab, whose preview must now drive the
			// buttons.
			final boolean hasMoreTabs = tbfPreview.getSelectionIndex() >= 0;
			if (!hasMoreTabs) {
				// if there are no more tab entries left, then disable all of
				// buttons
				btnClose.setEnabled(false);
				btnHistory.setEnabled(false);
				btnEdit.setEnabled(false);
				btnRefresh.setEnabled(false);
				// Clears the history entries so the closed object's history does not stay in the
				// popup.
				btnHistory.removeAllPopupitems();
			} else {
				ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(
						tbfPreview.getSelectionIndex()).getControl();
				if (c != null) {
					VPreview vw = (VPreview) c.getContent();
					setButtonMenu(vw);
				}

			}

			return true;
		} else
			return false;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (btnClose.equals(e.getSource())) {
			closeTab();
		} else if (tbfPreview.equals(e.getSource())
				&& tbfPreview.getItemCount() > 0) {
			// The item-count guard keeps getItem from receiving -1 when the event arrives for an
			// empty folder.
			int i = tbfPreview.getSelectionIndex();
			ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(i)
					.getControl();
			if (c == null)
				return;
			VPreview vw = (VPreview) c.getContent();
			setButtonMenu(vw);
		} else if (btnHistory.equals(e.getSource())
				&& btnHistory.getSelectedIndex() > -2) {
			// Reached only when the history button's selected index is above -2; loadHistory maps
			// -1 to the first history entry.
			loadHistory();
		} else if (btnEdit.equals(e.getSource())) {
			openModifyWindow();
		} else if (btnRefresh == e.getSource()) {
			refreshActiveTab();
		}
	}

	private void openModifyWindow() {
		SeqModify seq = null;
		int i = tbfPreview.getSelectionIndex();
		ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(i)
				.getControl();
		if (c == null)
			return;
		VPreview vw = (VPreview) c.getContent();

		// Chooses the edit sequence that matches the preview's class. A preview of any other class
		// leaves seq null, and nothing opens.
		if (vw instanceof VPersonPreview) {
			seq = new SeqModifyPerson(this.getShell());
		} else if (vw instanceof VBaptismPreview) {
			seq = new SeqModifyBaptism(this.getShell());
		} else if (vw instanceof VConfirmationPreview) {
			seq = new SeqModifyConfirmation(this.getShell());
		} else if (vw instanceof VFuneralPreview) {
			seq = new SeqModifyFuneral(this.getShell());
		} else if (vw instanceof VWeddingPreview) {
			seq = new SeqModifyWedding(this.getShell());
		} else if (vw instanceof VDonationPreview) {
			seq = new SeqModifyDonation(this.getShell());
		}

		if (seq == null)
			return;

		seq.setObjectId(vw.getObjectID());
		Sequence.execSequence(seq);
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent e) {

	}

	private void loadHistory() {
		// check if this is the default history selection
		int indexInList;
		// Example: a selected index of -1 loads history entry 0, and an index of 3 loads entry 3.
		// The index is stored on the selected preview before its loadHistory call.
		if (btnHistory.getSelectedIndex() == -1)
			indexInList = 0;
		else
			indexInList = btnHistory.getSelectedIndex();

		VPreview vw = (VPreview) ((ScrolledComposite) tbfPreview.getItem(
				tbfPreview.getSelectionIndex()).getControl()).getContent();
		vw.setHistoryID(indexInList);
		vw.loadHistory();
	}

	@Override
	protected void initControls() {
		// The button row is pinned to the bottom-right corner, and the tab folder fills everything
		// above it through its bottom attachment to cmpButtons.
		setLayout(new FormLayout());

		FormData formData = new FormData();
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		Composite cmpButtons = new Composite(this, SWT.NONE);
		cmpButtons.setLayoutData(formData);
		// Four equal-width columns, one per button.
		cmpButtons.setLayout(new GridLayout(4, true));

		btnClose = new Button(cmpButtons, SWT.PUSH);
		btnClose.setText(Resources.getString("VPreviewComposite.btnClose")); //$NON-NLS-1$
		btnClose.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnClose.addSelectionListener(this);
		// All buttons start disabled; they are enabled only by updateActionButtons once a preview
		// is shown.
		btnClose.setEnabled(false);

		btnEdit = new Button(cmpButtons, SWT.PUSH);
		btnEdit.setText(Resources.getString("VPreviewComposite.btnEdit")); //$NON-NLS-1$
		btnEdit.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnEdit.setEnabled(false);
		btnEdit.addSelectionListener(this);

		btnHistory = new ArrowButton(cmpButtons, SWT.NONE);
		btnHistory.setText(Resources.getString("VPreviewComposite.btnHistory")); //$NON-NLS-1$
		btnHistory.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnHistory.setEnabled(false);
		btnHistory.addSelectionListener(this);

		btnRefresh = new Button(cmpButtons, SWT.NONE);
		btnRefresh.setText(Resources.getString("VPreviewComposite.btnRefresh")); //$NON-NLS-1$
		btnRefresh.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL));
		btnRefresh.setEnabled(false);
		btnRefresh.addSelectionListener(this);

		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.top = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(cmpButtons);
		tbfPreview = new TabFolder(this, SWT.NONE);
		tbfPreview.addSelectionListener(this);
		tbfPreview.setLayoutData(formData);

		// Subscribes to business object events, so modified or deleted objects update their open
		// tabs.
		BusinessObjectEventFactory.addListener(this);
	}

	/**
	 * Refills the history popup from the preview's history list, then recomputes which buttons are
	 * enabled. It runs whenever the selected tab changes, a tab is reselected or the selected
	 * preview is reloaded.
	 */
	public void setButtonMenu(VPreview currentPreview) {
		List<String> selectedObjectHistory = currentPreview.getHistory();
		btnHistory.removeAllPopupitems();
		for (String s : selectedObjectHistory) {
			btnHistory.addPopupItem(s);
		}
		updateActionButtons(currentPreview);
	}

	/**
	 * Close and refresh need only a preview. Edit and history also need write rights, which are
	 * checked only for person previews.
	 */
	private void updateActionButtons(VPreview currentPreview) {
		boolean hasPreview = currentPreview != null;
		btnClose.setEnabled(hasPreview);
		btnRefresh.setEnabled(hasPreview);
		boolean canEditAndBrowseHistory = hasPreview && canEditAndBrowseHistory(currentPreview);
		btnEdit.setEnabled(canEditAndBrowseHistory);
		btnHistory.setEnabled(canEditAndBrowseHistory);
	}

	/**
	 * Non-person previews always pass. A person preview passes only when the congregation write
	 * check and the write check for that person both succeed and return TRUE. A null or failed
	 * result is logged and counts as denied, and a null value counts as denied through
	 * Boolean.TRUE.equals.
	 */
	private boolean canEditAndBrowseHistory(VPreview currentPreview) {
		if (!(currentPreview instanceof VPersonPreview)) {
			return true;
		}

		ServiceResult<Boolean> congregationResult = authorizationService.checkUserCong(IDbUtil.Permission.Write);
		if (congregationResult == null || congregationResult.isFailure()) {
			logger.warn("Failed to resolve congregation write access for person preview {}",
					currentPreview.getObjectID());
			return false;
		}

		if (!Boolean.TRUE.equals(congregationResult.getValue())) {
			return false;
		}

		ServiceResult<Boolean> personResult = authorizationService.checkUserPerson(IDbUtil.Permission.Write,
				currentPreview.getObjectID());
		if (personResult == null || personResult.isFailure()) {
			logger.warn("Failed to resolve person write access for preview {}", currentPreview.getObjectID());
			return false;
		}

		return Boolean.TRUE.equals(personResult.getValue());
	}

	/**
	 * Runs the preview's load under a progress operation. SQL and not-found errors are reported
	 * through SwtExceptionHandler instead of being thrown, so refresh and, for the selected tab,
	 * setButtonMenu still run afterwards on whatever data the preview holds.
	 */
	private void loadData(VPreview vw) {
		IRunnableWithProgress r = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) {
				// The amount of work is not known in advance, so the task is started with
				// IProgressMonitor.UNKNOWN.
				p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
				try {
					vw.load(p);
					p.done();
				} catch (SQLException e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger,
							Resources.getErrString("Load"));
				} catch (ObjectNotFound e) {
					p.done();
					SwtExceptionHandler.instance().Ex(e, logger,
							Resources.getErrString("Load"));
				}
			}
		};
		Operation.run(getShell(), true, r);
		vw.refresh();
		// a reload on a modify event retitles the tab as refreshActiveTab does
		for (TabItem tbi : tbfPreview.getItems())
			if (tbi.getControl() == vw.getParent())
				tbi.setText(vw.getTitle());
		// set the default menu list words, unless the preview lies behind the selected tab
		int i = tbfPreview.getSelectionIndex();
		if (i < 0 || tbfPreview.getItem(i).getControl() == vw.getParent())
			setButtonMenu(vw);
	}

	/**
	 * Order matters here. The preview is placed in the scroller before its size is measured, the
	 * id is set before loadData runs, and the tab text is read from getTitle only after loading.
	 */
	private void addObject(int objectID, TabItem tbi, ScrolledComposite cmp,
			VPreview vw) {
		tbi.setControl(cmp);
		cmp.setExpandHorizontal(true);
		cmp.setExpandVertical(true);
		cmp.setContent(vw);
		// The minimum size equals the preview's preferred size, so scroll bars appear once the tab
		// becomes smaller than that.
		cmp.setMinSize(vw.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		vw.setObjectID(objectID);
		// load the data from the database and make the preview up to date
		loadData(vw);
		tbi.setText(vw.getTitle());

		tbfPreview.setSelection(new TabItem[] { tbi });
		setButtonMenu(vw);
	}

	/**
	 * Creation events are ignored, since a new object has no open tab to update.
	 */
	@Override
	public void businessObjectCreated(BusinessObject object, Object... data) {
	}

	/**
	 * Reloads the first tab whose preview class matches the object's domain class and whose id
	 * matches. The add methods keep at most one tab per class and id, so stopping at the first
	 * match skips no other tab.
	 */
	@Override
	public void businessObjectModified(BusinessObject object) {
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VPersonPreview && object instanceof DomPerson) {
				if (vw.getObjectID() == object.getId()) {
					loadData(vw);
					return;
				}
			} else if (vw instanceof VBaptismPreview
					&& object instanceof DomBaptism) {
				if (vw.getObjectID() == object.getId()) {
					loadData(vw);
					return;
				}
			} else if (vw instanceof VConfirmationPreview
					&& object instanceof DomConfirmation) {
				if (vw.getObjectID() == object.getId()) {
					loadData(vw);
					return;
				}
			} else if (vw instanceof VWeddingPreview
					&& object instanceof DomWedding) {
				if (vw.getObjectID() == object.getId()) {
					loadData(vw);
					return;
				}
			} else if (vw instanceof VFuneralPreview
					&& object instanceof DomFuneral) {
				if (vw.getObjectID() == object.getId()) {
					loadData(vw);
					return;
				}
			} else if (vw instanceof VDonationPreview
					&& object instanceof DomDonation) {
				if (vw.getObjectID() == object.getId()) {
					loadData(vw);
					return;
				}
			}
		}
	}

	/**
	 * Uses the same class-and-id match as businessObjectModified and closes the first matching
	 * tab.
	 */
	@Override
	public void businessObjectDeleted(BusinessObject object) {
		for (TabItem tbi : tbfPreview.getItems()) {
			VPreview vw = (VPreview) ((ScrolledComposite) tbi.getControl())
					.getContent();
			if (vw instanceof VPersonPreview && object instanceof DomPerson) {
				if (vw.getObjectID() == object.getId()) {
					closeTab(tbfPreview.indexOf(tbi));
					return;
				}
			} else if (vw instanceof VBaptismPreview
					&& object instanceof DomBaptism) {
				if (vw.getObjectID() == object.getId()) {
					closeTab(tbfPreview.indexOf(tbi));
					return;
				}
			} else if (vw instanceof VConfirmationPreview
					&& object instanceof DomConfirmation) {
				if (vw.getObjectID() == object.getId()) {
					closeTab(tbfPreview.indexOf(tbi));
					return;
				}
			} else if (vw instanceof VWeddingPreview
					&& object instanceof DomWedding) {
				if (vw.getObjectID() == object.getId()) {
					closeTab(tbfPreview.indexOf(tbi));
					return;
				}
			} else if (vw instanceof VFuneralPreview
					&& object instanceof DomFuneral) {
				if (vw.getObjectID() == object.getId()) {
					closeTab(tbfPreview.indexOf(tbi));
					return;
				}
			} else if (vw instanceof VDonationPreview
					&& object instanceof DomDonation) {
				if (vw.getObjectID() == object.getId()) {
					closeTab(tbfPreview.indexOf(tbi));
					return;
				}
			}
		}
	}

	/**
	 * Opens the related person's tab when one exists. Otherwise it starts a new person sequence
	 * seeded with the given gender and the current person's last name. Example: double-clicking an
	 * empty father field for person 42 creates a DomPerson with sex 0. If the sequence completes,
	 * a relationship with person1 set to the new id, person2 set to 42 and type 1 is created. The
	 * active tab is reloaded only when the service succeeds with a non-null, non-negative value; a
	 * failure is shown. Returns 0 on every path.
	 */
	int newOrOpenPersonCard(DomPerson related, DomPerson current, int gender,
			int relation) {
		if (related != null) {
			addPerson(related.getId());
		} else {
			SeqNewPerson seq = new SeqNewPerson(this.getShell());
			seq.mPerson = new DomPerson();
			seq.mPerson.setSex(gender);
			seq.mPerson.setLastName(current.getLastName());
			if (Sequence.execSequence(seq) == Sequence.SeqResult.SeqCompleted) {
				DomRelationship rel = new DomRelationship();
				rel.setPerson1Id(seq.mPerson.getId());
				rel.setPerson2Id(current.getId());
				rel.setTypeId(relation);
				rel.setComment(null);
				ServiceResult<Integer> createResult = relationshipService.createRelationship(rel);
				if (createResult.isSuccess() && createResult.getValue() != null && createResult.getValue() >= 0) {
					refreshActiveTab();
				} else if (createResult.isFailure()) {
					ServiceErrorPresenter.show(createResult.getError(), logger, "Save");
				}
			}
		}
		return 0;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		ScrolledComposite c = (ScrolledComposite) tbfPreview.getItem(
				tbfPreview.getSelectionIndex()).getControl();
		if (c == null)
			return;

		VPreview vw = (VPreview) c.getContent();

		// Only person previews register mouse listeners, so only they react here.
		if (vw instanceof VPersonPreview) {
			VPersonPreview vwp = (VPersonPreview) vw;
			if (e.getSource() == vwp.getTxtSpouse()) {
				Integer sex = vwp.selectedPerson.getSex();
				// the new spouse gets the opposite sex of the current person
				int spouseSex = (sex != null && sex.intValue() == 0) ? 1 : 0;
				newOrOpenPersonCard(vwp.getSpouse(), vwp.selectedPerson,
						spouseSex, 2);
			} else if (e.getSource() == vwp.getTxtFather()) {
				// The father is seeded with gender 0 and the mother with gender 1.
				newOrOpenPersonCard(vwp.getFather(), vwp.selectedPerson,
						0, 1);
			} else if (e.getSource() == vwp.getTxtMother()) {
				newOrOpenPersonCard(vwp.getMother(), vwp.selectedPerson,
						1, 1);
			} else if (e.getSource() == vwp.getTblChildren() && vwp.getVwrChildren().getSelectedObject() != null) {
				// Table double-clicks act only when a row is selected, and a missing sex defaults
				// to 0. The row is already a non-null DomPerson, so newOrOpenPersonCard only opens
				// its tab.
				DomPerson child = (DomPerson) vwp.getVwrChildren()
						.getSelectedObject();
				newOrOpenPersonCard(child, vwp.selectedPerson,
						child.getSex() != null ? child.getSex().intValue() : 0,
						0);
			} else if (e.getSource() == vwp.getTblRelatives() && vwp.getVwrRelatives().getSelectedObject() != null) {
				DomPerson relative = (DomPerson) vwp.getVwrRelatives()
						.getSelectedObject();
				newOrOpenPersonCard(relative, vwp.selectedPerson,
						relative.getSex() != null ? relative.getSex().intValue() : 0,
						0);
			} else if (e.getSource() == vwp.getTblEvents() && vwp.getVwrEvents().getSelectedObject() != null) {
				DomShortEvent event = (DomShortEvent) vwp.getVwrEvents()
						.getSelectedObject();

				// Event type codes 0 to 3 open baptism, confirmation, funeral and wedding tabs;
				// any other code does nothing.
				switch (event.getType()) {
					case 0:
						addBaptism(event.getId());
						break;
					case 1:
						addConfirmation(event.getId());
						break;
					case 2:
						addFuneral(event.getId());
						break;
					case 3:
						addWedding(event.getId());
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	public void mouseDown(MouseEvent e) {

	}

	@Override
	public void mouseUp(MouseEvent e) {

	}

	/**
	 * Reloads the selected tab in place and retitles it. Unlike loadData it does not call
	 * setButtonMenu, and it reports a missing object with the ObjectNotFound message instead of
	 * the load message.
	 */
	private void refreshActiveTab() {
		TabItem[] tabs = tbfPreview.getSelection();
		if (tabs == null || tabs.length == 0) {
			return;
		}

		final VPreview vw = (VPreview) ((ScrolledComposite) tabs[0].getControl()).getContent();
		// reload the data of the selected tab
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				try {
					p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
					vw.load(p);
				} catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
				}
			}

		});
		// Refresh and retitling run even when loading failed, because errors are reported inside
		// the operation instead of being thrown.
		vw.refresh();
		tabs[0].setText(vw.getTitle());
	}
}
