package com.ti.dvt.profile.views;

import com.ti.dvt.profile.Model;
import com.ti.dvt.profile.ModelCopy;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the tabs shown by TabGroupViewer. A tab edits a configuration: it is initialized from a
 * Model, applies its state to a ModelCopy, runs (activates) it on the target, and tells its
 * container (the ConfigurationsView) to refresh its buttons and message when its state changes.
 */
public abstract class AbstractTab
{
	/** Width in pixels from which wrapping labels wrap. */
	private static final int WRAP_WIDTH_HINT = 200;

	private Control control;
	private ConfigurationsView launchConfigurationDialog;
	private String errorMessage;

	public abstract void createControl(Composite parent);

	public abstract String getName();

	public abstract void initializeFrom(Model configuration);

	public abstract void performApply(ModelCopy configuration);

	/**
	 * Applies the tab's settings to the target.
	 * @param noprompt true to apply without asking the user
	 * @return true when the configuration was run
	 */
	public abstract boolean performRun(boolean noprompt);

	public abstract void setDefaults(ModelCopy configuration);

	public abstract void updateModelEnableState(Model configuration);

	public Control getControl()
	{
		return control;
	}

	protected void setControl(Control control)
	{
		this.control = control;
	}

	/**
	 * @return the image of the tab, or null for none
	 */
	public Image getImage()
	{
		return null;
	}

	protected Shell getShell()
	{
		Control c = getControl();
		if (c == null || c.isDisposed())
			return null;
		return c.getShell();
	}

	/**
	 * The control is disposed with the tab folder, so there is nothing more to free.
	 */
	public void dispose()
	{
	}

	public void setLaunchConfigurationDialog(ConfigurationsView dialog)
	{
		launchConfigurationDialog = dialog;
	}

	public ConfigurationsView getLaunchConfigurationDialog()
	{
		return launchConfigurationDialog;
	}

	/**
	 * Makes the container refresh its buttons and message after a change in this tab.
	 */
	protected void updateLaunchConfigurationDialog()
	{
		if (launchConfigurationDialog != null) {
			launchConfigurationDialog.updateButtons();
			launchConfigurationDialog.updateMessage();
		}
	}

	public boolean canSave()
	{
		return true;
	}

	/**
	 * @return true when the tab holds no error
	 */
	public boolean isValid(ModelCopy configuration)
	{
		return getErrorMessage() == null;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	protected void setErrorMessage(String message)
	{
		errorMessage = message;
	}

	/**
	 * @return the tab's message, or null when it has none
	 */
	public String getMessage()
	{
		return null;
	}

	public void activated(ModelCopy workingCopy)
	{
	}

	public void deactivated(ModelCopy workingCopy)
	{
	}

	/**
	 * Creates a text that wraps at the parent's width, with the image, when given, beside it. It
	 * spans all columns of a parent with a grid layout.
	 */
	public static Control createWrapLabel(Composite parent, Image image, String text)
	{
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(image != null ? 2 : 1, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		comp.setLayout(layout);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalSpan = columns(parent);
		gd.widthHint = WRAP_WIDTH_HINT;
		comp.setLayoutData(gd);
		if (image != null) {
			Label imageLabel = new Label(comp, SWT.NONE);
			imageLabel.setImage(image);
			imageLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		}
		Label label = new Label(comp, SWT.WRAP);
		label.setText(text);
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.widthHint = WRAP_WIDTH_HINT;
		label.setLayoutData(gd);
		return comp;
	}

	/**
	 * Creates empty space of the given number of lines, across all columns of the parent.
	 */
	public static void createVerticalSpacer(Composite parent, int lines)
	{
		for (int i = 0; i < lines; i++) {
			Label label = new Label(parent, SWT.NONE);
			GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gd.horizontalSpan = columns(parent);
			label.setLayoutData(gd);
		}
	}

	private static int columns(Composite parent)
	{
		Layout layout = parent.getLayout();
		return layout instanceof GridLayout ? ((GridLayout) layout).numColumns : 1;
	}

	protected Label createImageLabel(Composite parent, Image image)
	{
		Label label = new Label(parent, SWT.NONE);
		label.setImage(image);
		return label;
	}

	protected Button createCheckButton(Composite parent, String label)
	{
		Button button = new Button(parent, SWT.CHECK);
		button.setText(label);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return button;
	}

	protected Button createPushButton(Composite parent, String label, Image image, String tooltip)
	{
		Button button = new Button(parent, SWT.PUSH);
		button.setText(label);
		button.setImage(image);
		button.setToolTipText(tooltip);
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		TabGroupViewer.setButtonDimensionHint(button);
		return button;
	}
}
