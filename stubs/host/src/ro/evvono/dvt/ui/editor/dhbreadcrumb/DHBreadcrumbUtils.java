// Stand-in for the host IDE's class ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils.
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Queries of the elaborated design hierarchy. Empty until the design-model scan fills the model.
 */
public class DHBreadcrumbUtils {

	/**
	 * The instances directly under the path (top first, then instance names), at most maxCount.
	 */
	public static List<ELInstance> getChildInstances(ElementPath path, IProject project, int maxCount) {
		return List.of();
	}

	/**
	 * The design units that may be chosen as design top.
	 */
	public static List<IRfNamedElement> getTopCandidates(IProject project) {
		return List.of();
	}
}
