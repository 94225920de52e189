// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.
package ro.evvono.vlogdt.model.reflection.xvm;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;

/**
 * The UVM factory of a project: the component classes and their component fields, read from the
 * scanned model (a component field is a field whose type is a scanned class).
 */
public class RfXvmFactory {
	private final Map<RfClass, RfXvmObject> objects = new ConcurrentHashMap<>();

	public RfXvmObject getRegisteredObject(RfClass rfClass) {
		return rfClass == null ? null : objects.computeIfAbsent(rfClass, RfXvmObject::new);
	}

	/**
	 * The component fields of the class, those it inherits first.
	 */
	public static List<RfXvmObjectInstance> getChildInstances(RfXvmObject object) {
		IProject project = object == null ? null : object.getRfClass().getFile().getProject();
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		if (model == null) {
			return List.of();
		}
		List<RfClass> lineage = new ArrayList<>();
		Set<RfClass> seen = new HashSet<>();
		for (RfClass c = object.getRfClass(); c != null && seen.add(c); c = getClass(model, c.getTypeName())) {
			lineage.add(0, c);
		}
		List<RfXvmObjectInstance> children = new ArrayList<>();
		for (RfClass c : lineage) {
			for (RfElement field : c.getChildren()) {
				RfClass type = field.getKind().equals("field") ? getClass(model, field.getTypeName()) : null;
				if (type != null) {
					children.add(new RfXvmObjectInstance(field.getName(), RfVHUtils.getXvmFactory(project).getRegisteredObject(type)));
				}
			}
		}
		return children;
	}

	/**
	 * The scanned class of that name (a package prefix "pkg::" is left out), or null.
	 */
	public static RfClass getClass(RfMixedLangProject model, String name) {
		String simpleName = name == null ? null : name.substring(name.lastIndexOf(':') + 1);
		return model.getUnits().stream().filter(u -> u instanceof RfClass && u.hasName(simpleName)).map(RfClass.class::cast).findFirst().orElse(null);
	}
}
