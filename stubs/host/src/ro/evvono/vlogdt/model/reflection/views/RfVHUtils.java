// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.views.RfVHUtils.
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

public class RfVHUtils {
	private static final Map<IProject, RfXvmFactory> factories = new ConcurrentHashMap<>();

	public static RfXvmFactory getXvmFactory(IProject project) {
		return factories.computeIfAbsent(project, p -> new RfXvmFactory());
	}
}
