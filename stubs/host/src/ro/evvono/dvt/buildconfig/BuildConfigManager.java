// Stand-in for the host IDE's class ro.evvono.dvt.buildconfig.BuildConfigManager.
package ro.evvono.dvt.buildconfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

/**
 * The stand-in has no build configuration files: the environment is the process environment, no
 * Verissimo checks are configured, and the design and verification tops are the ones last set in
 * the Design and Verification Hierarchy views.
 */
public class BuildConfigManager {
	private static final Map<IProject, String> designTops = new ConcurrentHashMap<>();
	private static final Map<IProject, String> verificationTops = new ConcurrentHashMap<>();

	public static Map<String, String> getenv(IProject project) {
		return new HashMap<>(System.getenv());
	}

	public static VerissimoCompilationChecks getVerissimoChecks(IProject project) {
		return null;
	}

	public static String getDesignHierarchyTop(IProject project) {
		return project == null ? null : designTops.get(project);
	}

	public static void setDesignHierarchyTop(IProject project, String top) {
		if (project != null && top != null) {
			designTops.put(project, top);
		}
	}

	public static String getVerificationHierarchyTop(IProject project) {
		return project == null ? null : verificationTops.get(project);
	}

	public static void setVerificationHierarchyTop(IProject project, String top) {
		if (project != null && top != null) {
			verificationTops.put(project, top);
		}
	}
}
