// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.views.VHHistoryItem.
package ro.evvono.vlogdt.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * A SystemVerilog (UVM) verification top.
 */
public class VHHistoryItem extends HistoryItem {
	private final IProject project;
	private final IRfNamedElement namedElement;

	public VHHistoryItem(IProject project, IRfNamedElement namedElement) {
		super(namedElement.getName());
		this.project = project;
		this.namedElement = namedElement;
	}

	public IProject getProject() {
		return project;
	}

	public IRfNamedElement getNamedElement() {
		return namedElement;
	}
}
