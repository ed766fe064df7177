package com.ti.dvt.views.actions;

import com.ti.dvt.profile.setup.ui.Activator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Standard action for opening a view. The view is identified by a view id and an optional second ID.
 */
public class OpenViewAction extends Action {

	/**
	 * SILENT drops failures, LOG writes them to the plug-in log, and DIALOG shows an error dialog.
	 * The default is SILENT.
	 */
	public enum FailureNotifyPolicy {
	    SILENT, LOG, DIALOG
	}

	/**
	 * view primary id
	 */
	protected String viewId;

	/**
	 * view secondary id (denote multiple views)
	 */
	protected String secondaryId;

	/**
	 * view activation mode, see {@link #setActivationMode(int)}
	 */
	protected int activationMode = IWorkbenchPage.VIEW_ACTIVATE;

	/**
	 * the workbench window of the action
	 */
	protected IWorkbenchWindow window;

	/**
	 * view part failure notification policy
	 */
	protected FailureNotifyPolicy failureNotifyPolicy = FailureNotifyPolicy.SILENT;

	/**
	 * notification severity in case of failure
	 */
	protected int failureSeverity = IStatus.ERROR;


    /**
     * Set the corresponding workbench window object
     * @param wbw workbench window
     */
    public void setWorkbenchWindow(IWorkbenchWindow wbw)
    {
    	window = wbw;
    }

    /**
	 * Retrieves the workbench window of the action
	 *
	 * @return the workbench window (as set)
	 */
    public IWorkbenchWindow getWorkbenchWindow()
    {
    	return window;
    }

    /**
	 * Resolve the current active workbench window
	 *
	 * @return the active workbench window or <code>null</code> if not resolved
	 */
    public final IWorkbenchWindow getActiveWorkbenchWindow()
    {
	    // Any exception from PlatformUI.getWorkbench(), which throws when no workbench has been
	    // created, maps to null.
	    try
		{
    		IWorkbench wb = PlatformUI.getWorkbench();
    		if (wb == null)
    		{
				return null;
			}
    		return wb.getActiveWorkbenchWindow();
		}
		catch (Exception e)
		{
			return null;
		}

    }

    /**
	 * Initialize the view target, for the default page on the given window
	 *
	 * @param primaryViewId
	 *            the primary view id
	 * @param secondaryViewId
	 *            the secondary view id
	 */
    public void setViewId(String primaryViewId, String secondaryViewId)
    {
    	viewId = primaryViewId;
    	secondaryId = secondaryViewId;
    }

    /**
	 * Retrieves the primary view id
	 *
	 * @return the primary view id
	 */
    public final String getViewPrimaryId()
    {
    	return viewId;
    }

    /**
	 * Retrieves the secondary view id
	 *
	 * @return the target secondary view id
	 */
    public final String getViewSecondaryId()
    {
    	return secondaryId;
    }

    /**
	 * Sets the activation mode of the part
	 *
	 * <ul>
	 * <li><code>IWorkbenchPage.VIEW_ACTIVATE</code>(default),
	 * <li><code>IWorkbenchPage.VIEW_VISIBLE</code>
	 * <li><code>IWorkbenchPage.VIEW_CREATE</code>
	 * </ul>
	 *
	 * @param mode
	 *            view activation mode
	 */
    public void setActivationMode(int mode)
    {
    	activationMode = mode;
    }

    /**
	 * Returns the activation mode
	 *
	 * @return the activationMode see {@link #setActivationMode(int)}
	 */
    public final int getActivationMode()
    {
    	return activationMode;
    }

    /**
	 * Set the failure notification policy
	 *
	 * @param notify
	 *            the notification policy
	 */
    public void setFailurePolicy(FailureNotifyPolicy notify)
    {
    	failureNotifyPolicy  = notify;
    }

    /**
	 * Set the failure notification severity
	 *
	 * @param severity the severity
	 */
    public void setFailureSeverity(int severity)
    {
    	failureSeverity = severity;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.action.IAction#run()
     */
    @Override
	public void run()
    {
    	// A null or empty id makes run a no-op, and nothing is reported.
    	if (viewId == null || viewId.length() == 0)
    	{
			return;
		}

    	// This is checked before any workbench lookup, since getWorkbench() fails when no
    	// workbench is running.
    	if (!PlatformUI.isWorkbenchRunning())
    	{
			return;
		}

    	// This local variable shadows the field. A window set through setWorkbenchWindow takes
    	// priority; the active window is only a fallback and is never stored.
    	IWorkbenchWindow window = getWorkbenchWindow();

    	if (window == null)
		{
    		window = getActiveWorkbenchWindow();
    		if (window == null)
    		{
				return;
			}
		}

    	IWorkbenchPage page = window.getActivePage();
    	if (page == null)
    	{
			return;
		}

    	try
    	{
    		// The secondary id may be null. The activation mode is passed through unchecked.
    		page.showView(getViewPrimaryId(), getViewSecondaryId(), getActivationMode());
    	}
		catch (CoreException e)
		{
			// Only a CoreException goes through the failure policy; the early returns above are
			// always silent.
			handleError(e);
		}
    }

    /**
	 * handle exception
	 */
    final void handleError(CoreException e)
    {
    	// The policy is checked before the Status is built, so silent mode does no work.
    	if (failureNotifyPolicy == FailureNotifyPolicy.SILENT)
    	{
    		return;
    	}
		// This keeps the exception's plug-in id and code but applies the configured
		// failureSeverity.
		Status status =
				new Status(failureSeverity, e.getStatus().getPlugin(), e.getStatus().getCode(), e.getMessage(), e);

		if (failureNotifyPolicy == FailureNotifyPolicy.LOG)
		{
			Activator.getDefault().getLog().log(status);
		}
		if (failureNotifyPolicy == FailureNotifyPolicy.DIALOG)
		{
			// no window may have been set; fall back to the active one as run() does
			IWorkbenchWindow w = window != null ? window : getActiveWorkbenchWindow();
			// A null shell is passed when no window can be resolved.
			ErrorDialog.openError(w != null ? w.getShell() : null, "Problems Showing View", e.getMessage(), status);
		}
	}
}
