// Stand-in for the host IDE's class ro.evvono.edt.base.model.reflection.views.VHHistoryItem.
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * An e verification top.
 */
public class VHHistoryItem extends HistoryItem {
	private final IProject project;

	public VHHistoryItem(IProject project, String elementName) {
		super(elementName);
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
}
