/*
 * Edits one address in a dialog that is only shown if its data loads. open calls load first. load
 * creates the widgets when the VAddressEdit view is missing or disposed, then loads the view under
 * a progress monitor and refreshes it. A failed load returns CANCEL without the shell ever
 * appearing. On OK the view's collected input is either saved through Operation.run or, with
 * saveOnOk turned off, left in the view for the caller to persist through getView. The
 * loadSucceeded and saveSucceeded flags carry each runnable's outcome back to the code that reads
 * them after Operation.run returns.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VAddressEdit;
import eelk.koguja.lib.model.ObjectNotFound;
import eelk.koguja.lib.util.Resources;

import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgAddressEdit extends OKCancelDialog {

	private  static final Logger logger = LogManager.getLogger(DlgAddressEdit.class);
	
	// SWT
	private static final int MIN_WIDTH = 342;
	private static final int MIN_HEIGHT = 243;
	
	// ************************************************************************
	// *                                                                 
	// *  VARIABLES
	// *                                                                 
	// ************************************************************************  
	
	private boolean saveSucceeded;
	private boolean loadSucceeded;
	/**
	 * Defaults to true, so OK writes to the database unless a caller switches it off before
	 * pressing OK.
	 */
	private boolean saveOnOk = true;
	
	private VAddressEdit vwAddressEdit;

	// ************************************************************************
	// *                                                                 
	// *  NON-STATIC METHODS
	// *                                                                 
	// ************************************************************************
	
	public DlgAddressEdit(Shell parentShell) {
		super(parentShell);
	}

	public DlgAddressEdit(IShellProvider provider) {
		super(provider);
	}

	public VAddressEdit getView() {
		return vwAddressEdit;
	}

	@Override
	public int open() {
		// CANCEL here can mean either a load error or a user cancel, so callers cannot tell the
		// two apart from the return code.
		return load() ? super.open() : closeAfterFailedLoad();
	}

	public void setSaveOnOk(boolean value) {
		this.saveOnOk = value;
	}
	
	@Override
	public Control createContents(Composite parent) {
		Composite panel = (Composite)super.createContents(parent);

		// The title key is the fixed string "DlgAddAddress" rather than the class name.
		getShell().setText(Resources.getString("DlgAddAddress"));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);

		return panel;
	}


	/**
	 * If collect returns false, the dialog stays open and nothing is saved. After that, the flow
	 * either closes at once or saves first and closes only on success.
	 */
	@Override
	protected void okPressed() {
		// collect
		if (!getView().collect()) return;
		
		// save
		if (!saveOnOk) {
			// Closes without writing to the database; the collected values stay in the view for
			// the caller to read through getView.
			super.okPressed();
			return;
		}
		
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {	
				try {
					p.beginTask(Resources.getMsgString("Save.Saving"), IProgressMonitor.UNKNOWN);
					getView().save(p);
					p.done();
					
					// The okPressed code after Operation.run reads this flag to decide whether to
					// close.
					saveSucceeded = true;
					return;
				}
				catch (SQLException ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Save"));
					
					// On a failed save the dialog is left open, so the user can correct the input
					// or cancel.
					saveSucceeded = false;
					return;
				}
			}
		});

		// close dialog
		if (saveSucceeded) super.okPressed();
	}
	
// ************************************************
// ************************************************
// *                                        
// * USER INTERFACE
// *
// ************************************************
// ************************************************
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite)super.createDialogArea(parent);
 		
 		// address		
 		vwAddressEdit = new VAddressEdit(panel);
 		vwAddressEdit.setLayoutData(new GridData(GridData.FILL_BOTH));

		return panel;
	}
	

// ************************************************
// ************************************************
// *                                        
// * METHODS 
// *
// ************************************************
// ************************************************
	private boolean load() {
		// create dialog
		if (getView() == null || getView().isDisposed()) create();
	
		// The create call above builds the widgets when the view is missing or disposed, because
		// getView().load needs a live view. Window.open skips creation once a shell exists, so
		// that work is not repeated.
		Operation.run(getShell(), true, new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor p) throws InvocationTargetException, InterruptedException {
				
				try {
					getView().load(p);
					p.done();
					
					loadSucceeded = true;
					return;
				}
				catch (SQLException ex) {
					p.done();					
					// Both failure types set loadSucceeded to false, so open returns CANCEL. Only
					// the error text differs: "Load" here, "ObjectNotFound" below.
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("Load"));
					
					loadSucceeded = false;
					return;
				} catch (ObjectNotFound ex) {
					p.done();
					SwtExceptionHandler.instance().Ex(ex, logger, Resources.getErrString("ObjectNotFound"));
					
					loadSucceeded = false;
					return;
				}
				
			}
		});
		
		// Refresh only after a successful load; after a failure the view is never shown anyway.
		if (loadSucceeded) {
			getView().refresh();
		}

		return loadSucceeded;
	}
}
