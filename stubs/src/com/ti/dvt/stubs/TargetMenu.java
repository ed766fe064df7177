/* Stand-in (stubs/): the items of the "Target" menu, one check item a task of the stand-in session,
 * which connects or disconnects it. */
package com.ti.dvt.stubs;

import com.ti.dvt.ideadapter.IDE;
import com.ti.dvt.ideadapter.IDEAdapterManager;
import com.ti.dvt.ideadapter.IDECPU;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Gives one check item per session task, checked when connected; running it toggles that task's
 * connection in the shared IDE.
 */
public class TargetMenu extends CompoundContributionItem {
	@Override
	protected IContributionItem[] getContributionItems() {
		final IDE ide = IDEAdapterManager.getCurrentIDE();
		List<IDECPU> cpus = ide.getAllCPUs();
		IContributionItem[] items = new IContributionItem[cpus.size()];
		for (int i = 0; i < items.length; i++) {
			final IDECPU cpu = cpus.get(i);
			Action action = new Action("Connect " + cpu, IAction.AS_CHECK_BOX) {
				@Override
				public void run() {
					if (ide.isConnected(cpu)) {
						ide.disconnect(cpu);
					} else {
						ide.connect(cpu);
					}
				}
			};
			action.setChecked(ide.isConnected(cpu));
			items[i] = new ActionContributionItem(action);
		}
		return items;
	}
}
