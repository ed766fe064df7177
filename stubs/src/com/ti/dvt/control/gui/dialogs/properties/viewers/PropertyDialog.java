/* Replacement (stubs/) for the properties dialog: lists an activity's properties, sub-properties
 * under their group, with their values editable unless the dialog is read-only. OK writes the
 * values into the edited properties. */
package com.ti.dvt.control.gui.dialogs.properties.viewers;

import com.ti.debug.genericproperties.IProperties;
import com.ti.debug.genericproperties.IProperty;
import com.ti.debug.genericproperties.IPropertyOperations.PropertyException;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertiesProxy;
import com.ti.dvt.control.engine.activities.debugserver.properites.PropertyProxyFactory;
import com.ti.dvt.control.engine.types.properties.util.PropertyProxyAid;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PlatformUI;

/**
 * Builds a two-column grid of the proxy's properties, where a group's name spans both columns and
 * its sub-properties follow, indented 16 pixels per level, and each leaf gets a text field holding
 * its value as a string. On OK, unless the dialog is read-only, each field's text is set as a
 * String on its property.
 */
public class PropertyDialog extends Dialog {
	private final PropertiesProxy proxy;
	private boolean readOnly;
	private String helpContextId;
	private final Map<Text, IProperty> fields = new LinkedHashMap<Text, IProperty>();

	public PropertyDialog(IViewSite site, Shell shell, PropertiesProxy proxy) {
		super(shell);
		this.proxy = proxy;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public void setHelpContextId(String id) {
		helpContextId = id;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Properties");
		if (helpContextId != null) {
			PlatformUI.getWorkbench().getHelpSystem().setHelp(shell, helpContextId);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		addRows(area, (IProperties) proxy.getAdapter(IProperties.class), 0);
		return area;
	}

	private void addRows(Composite area, IProperties list, int depth) {
		for (int i = 0; i < list.getCount(); i++) {
			IProperty p;
			try {
				p = list.getItem(i);
			} catch (PropertyException e) {
				continue;
			}
			Label label = new Label(area, SWT.NONE);
			label.setText(p.getName());
			GridData gd = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
			gd.horizontalIndent = depth * 16;
			label.setLayoutData(gd);
			if (p.getSubProperties().getCount() > 0) {
				gd.horizontalSpan = 2;
				addRows(area, p.getSubProperties(), depth + 1);
			} else {
				Text text = new Text(area, SWT.SINGLE | SWT.BORDER);
				text.setText(p.getValue() == null ? "" : p.getValue().toString());
				text.setEditable(!readOnly);
				GridData tgd = new GridData(SWT.FILL, SWT.CENTER, true, false);
				tgd.widthHint = 200;
				text.setLayoutData(tgd);
				fields.put(text, p);
			}
		}
	}

	@Override
	protected void okPressed() {
		if (!readOnly) {
			for (Map.Entry<Text, IProperty> field : fields.entrySet()) {
				PropertyProxyAid.applyValue(PropertyProxyFactory.createProxy(field.getValue()), field.getKey().getText());
			}
		}
		super.okPressed();
	}
}
