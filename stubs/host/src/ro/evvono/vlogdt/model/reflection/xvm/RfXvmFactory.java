// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory.
package ro.evvono.vlogdt.model.reflection.xvm;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * The UVM factory of a project: the component classes and their component fields.
 */
public class RfXvmFactory {
	private final Map<RfClass, RfXvmObject> objects = new ConcurrentHashMap<>();

	public RfXvmObject getRegisteredObject(RfClass rfClass) {
		return rfClass == null ? null : objects.computeIfAbsent(rfClass, RfXvmObject::new);
	}

	/**
	 * The component fields of the class. Empty until the design-model scan fills the model.
	 */
	public static List<RfXvmObjectInstance> getChildInstances(RfXvmObject object) {
		return List.of();
	}
}
