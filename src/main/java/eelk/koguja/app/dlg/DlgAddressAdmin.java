/*
 * Opens an administration dialog that holds a single VAddressAdmin view filling the whole dialog
 * area. createContents sets the title and minimum size and builds the view through
 * createDialogArea. It then loads the view's data inside Operation.run under an indeterminate
 * progress task and refreshes the view afterwards. A SQLException during loading goes to
 * SwtExceptionHandler with the "Load" error text instead of propagating, so the dialog still opens
 * with whatever the view holds.
 */
package eelk.koguja.app.dlg;

import eelk.koguja.app.util.util.Operation;
import eelk.koguja.app.util.util.SwtExceptionHandler;
import eelk.koguja.app.view.VAddressAdmin;
import eelk.koguja.lib.util.Resources;

import java.sql.SQLException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class DlgAddressAdmin extends OKCancelDialog {

	private  static final Logger logger = LogManager.getLogger(DlgAddressAdmin.class);
	
	// SWT
	private static final int MIN_WIDTH = 900;
	/**
	 * The shell can be resized freely but never below 900 x 500 pixels.
	 */
	private static final int MIN_HEIGHT = 500;
	
	// ************************************************************************
	// *                                                                 
	// *  VARIABLES
	// *                                                                 
	// ************************************************************************ 

	private VAddressAdmin vwAddressAdmin;

	// ************************************************************************
	// *                                                                 
	// *  NON-STATIC METHODS
	// *                                                                 
	// ************************************************************************
	
	public DlgAddressAdmin(Shell parentShell) {
		super(parentShell);
	}

	public DlgAddressAdmin(IShellProvider parent) {
		super(parent);
	}

	@Override
	public Control createContents(Composite parent) {
		// The title is looked up by the simple class name, so renaming the class also needs a
		// matching resource key.
		getShell().setText(Resources.getString(DlgAddressAdmin.class.getSimpleName()));
		getShell().setMinimumSize(MIN_WIDTH, MIN_HEIGHT);
				
		// The view has to exist before the load below, because the runnable calls
		// vwAddressAdmin.load directly on the field.
		createDialogArea(parent);
		
		// load
		Operation.run(getShell(), true, p -> {
			// An UNKNOWN total makes the task indeterminate, since no amount of work is known in
			// advance.
			p.beginTask(Resources.getMsgString("Load.Loading"), IProgressMonitor.UNKNOWN);
			try {
				vwAddressAdmin.load(p);
				p.done();
				return;
			} catch (SQLException e) {
				p.done();
				// The user sees the error through the handler, and the runnable returns normally,
				// so Operation.run itself reports no failure.
				SwtExceptionHandler.instance().Ex(e, logger, Resources.getErrString("Load"));
				return;
			}
		});	
		
		// The refresh runs after Operation.run has returned, whether or not the load failed.
		vwAddressAdmin.refresh();
		
		// return
		return parent;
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
		// The view is kept in a field because createContents loads and refreshes it after this
		// method returns.
		vwAddressAdmin = new VAddressAdmin(parent, SWT.NONE);
		vwAddressAdmin.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		return parent;
	}	
}
