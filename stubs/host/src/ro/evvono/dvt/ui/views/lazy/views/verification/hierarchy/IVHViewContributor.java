// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor.
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * A language's part of the Verification Hierarchy view.
 */
public interface IVHViewContributor {
	/**
	 * The top stored as text (see BuildConfigManager.getVerificationHierarchyTop), or null when
	 * it names no element of the project.
	 */
	HistoryItem parseHistoryItem(String projectName, String topText);

	/**
	 * The elements that may be chosen as verification top.
	 */
	List<HistoryItem> getTopCandidates(IProject project);
}
