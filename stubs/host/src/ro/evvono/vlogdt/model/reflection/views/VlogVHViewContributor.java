// Stand-in for the host IDE's SystemVerilog part of the Verification Hierarchy view.
package ro.evvono.vlogdt.model.reflection.views;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

/**
 * Verification tops are the test classes of the scanned model: classes that no field is declared
 * of, whose name or an ancestor's name (e.g. uvm_test) holds "test".
 */
public class VlogVHViewContributor implements IVHViewContributor {

	@Override
	public HistoryItem parseHistoryItem(String projectName, String topText) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		return getTopCandidates(project).stream().filter(item -> item.getElementName().equals(topText)).findFirst().orElse(null);
	}

	@Override
	public List<HistoryItem> getTopCandidates(IProject project) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (model == null) {
			return List.of();
		}
		Set<String> fieldTypes = model.getFields().stream().map(f -> f.getTypeName().substring(f.getTypeName().lastIndexOf(':') + 1))
				.collect(Collectors.toSet());
		return model.getUnits().stream().filter(u -> u instanceof RfClass && !fieldTypes.contains(u.getName()) && isTest(model, u))
				.map(u -> (HistoryItem) new VHHistoryItem(project, u)).toList();
	}

	private static boolean isTest(RfMixedLangProject model, RfElement rfClass) {
		Set<String> seen = new HashSet<>();
		for (String name = rfClass.getName(); name != null && seen.add(name);) {
			if (name.toLowerCase().contains("test")) {
				return true;
			}
			RfClass parent = RfXvmFactory.getClass(model, name);
			name = parent == null ? null : parent.getTypeName();
		}
		return false;
	}
}
