// Stand-in for the host IDE's class ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils.
package ro.evvono.dvt.ui.editor.dhbreadcrumb;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

/**
 * Queries of the elaborated design hierarchy, read from the scanned model: an instance binds to
 * the module or entity its unit names, and a VHDL entity holds the instances of its architectures.
 */
public class DHBreadcrumbUtils {

	/**
	 * The instances directly under the path (top first, then instance names), at most maxCount.
	 */
	public static List<ELInstance> getChildInstances(ElementPath path, IProject project, int maxCount) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		List<String> segments = path.getSegments();
		if (model == null || segments.isEmpty()) {
			return List.of();
		}
		List<RfElement> units = getDesignUnits(model);
		RfElement unit = find(units, segments.get(0));
		for (String segment : segments.subList(1, segments.size())) {
			RfElement instance = unit == null ? null : getInstances(model, unit).stream().filter(i -> i.hasName(segment)).findFirst().orElse(null);
			unit = instance == null ? null : find(units, instance.getTypeName());
		}
		List<ELInstance> children = new ArrayList<>();
		if (unit != null) {
			for (RfElement instance : getInstances(model, unit)) {
				List<String> childPath = new ArrayList<>(segments);
				childPath.add(instance.getName());
				children.add(new ELInstance(ElementPath.create(childPath), (RfElement.Instance) instance, find(units, instance.getTypeName())));
			}
		}
		return children.subList(0, Math.min(maxCount, children.size()));
	}

	/**
	 * The modules and entities that nothing instantiates; an entity is offered by its architecture.
	 */
	public static List<IRfNamedElement> getTopCandidates(IProject project) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (model == null) {
			return List.of();
		}
		List<RfElement> instances = model.getInstances();
		List<IRfNamedElement> tops = new ArrayList<>();
		for (RfElement unit : getDesignUnits(model)) {
			if (!unit.getKind().equals("module") && !unit.getKind().equals("entity")
					|| instances.stream().anyMatch(i -> unit.hasName(i.getTypeName()))) {
				continue;
			}
			tops.add(model.getUnits().stream().filter(a -> a instanceof RfArchitecture arch && unit.hasName(arch.getEntityName()))
					.findFirst().orElse(unit));
		}
		return tops;
	}

	private static List<RfElement> getDesignUnits(RfMixedLangProject model) {
		return model.getUnits().stream().filter(RfElement.DesignUnit.class::isInstance).toList();
	}

	private static RfElement find(List<RfElement> units, String name) {
		return units.stream().filter(u -> u.hasName(name)).findFirst().orElse(null);
	}

	private static List<RfElement> getInstances(RfMixedLangProject model, RfElement unit) {
		List<RfElement> instances = new ArrayList<>(unit.getChildren().stream().filter(RfElement.Instance.class::isInstance).toList());
		if (unit.getKind().equals("entity")) {
			model.getUnits().stream().filter(a -> a instanceof RfArchitecture arch && unit.hasName(arch.getEntityName()))
					.forEach(a -> a.getChildren().stream().filter(RfElement.Instance.class::isInstance).forEach(instances::add));
		}
		return instances;
	}
}
