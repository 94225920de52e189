// Stand-in for the host IDE's class ro.evvono.edt.model.reflection.views.EVHViewContributor.
package ro.evvono.edt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;

/**
 * The e part of the Verification Hierarchy view. The stand-in has no e model: it finds nothing.
 */
public class EVHViewContributor implements IVHViewContributor {

	@Override
	public HistoryItem parseHistoryItem(String projectName, String topText) {
		return null;
	}

	@Override
	public List<HistoryItem> getTopCandidates(IProject project) {
		return List.of();
	}

	public List<Object> getChildrenForElement(Object element, Object filter, boolean showFields, boolean showMethods,
			boolean showEvents, IProject project, IProgressMonitor monitor) {
		return List.of();
	}
}
