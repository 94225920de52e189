// Stand-in for the host IDE's SystemVerilog part of the Verification Hierarchy view.
package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

/**
 * Verification tops are UVM test classes of the design model. Finds none until the design-model
 * scan fills the model.
 */
public class VlogVHViewContributor implements IVHViewContributor {

	@Override
	public HistoryItem parseHistoryItem(String projectName, String topText) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		return getTopCandidates(project).stream().filter(item -> item.getElementName().equals(topText)).findFirst().orElse(null);
	}

	@Override
	public List<HistoryItem> getTopCandidates(IProject project) {
		return List.of();
	}
}
