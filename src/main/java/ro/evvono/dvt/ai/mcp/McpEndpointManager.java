/*
 * Eclipse implementation of the MCP endpoint manager base: it supplies the platform name, plugin
 * version, running check, workspace project paths and per-project states. It also keeps the
 * inherited registry's project paths current. A workspace listener recomputes the path set when a
 * project is added, changed or removed, and rewrites the registry file through McpEndpointLogger
 * only when the set differs.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class McpEndpointManager extends AbstractMcpEndpointManager {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance without
     * locking on every call.
     */
    private static volatile McpEndpointManager instance;

    private McpEndpointManager() {
    }

    public static McpEndpointManager getInstance() {
        if (instance == null) {
            synchronized (McpEndpointManager.class) {
                if (instance == null) {
                    instance = new McpEndpointManager();
                }
            }
        }
        return instance;
    }

    @Override
    protected void registerProjectChangeListener() {
        // Runs on every workspace change; a null delta means there is nothing to visit.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
            try {
                IResourceDelta delta = event.getDelta();
                if (delta == null) {
                    return;
                }

                delta.accept(d -> {

                    IResource resource = d.getResource();

                    // Descend from the workspace root into its projects
                    boolean isRoot = (resource.getType() & IResource.ROOT) != 0;
                    // Returning true at the root lets the visitor reach the project deltas beneath
                    // it.
                    if (isRoot) {
                        return true;
                    }

                    if (DVTFileUtils.getInstance().isProjectAdded(d, resource) ||
                        DVTFileUtils.getInstance().isProjectChanged(d, resource) ||
                        DVTFileUtils.getInstance().isProjectRemoved(d, resource)) {
                        Set<String> newProjectPaths = getProjectsPaths();
                        // Set equality ignores order, so a change that leaves the same paths skips
                        // the disk write.
                        if (mcpRegistry.getProjectPaths().equals(newProjectPaths)) {
                            return false;
                        }
                        mcpRegistry.setProjectPaths(newProjectPaths);
                        McpEndpointLogger.INSTANCE.writeRegistry(mcpRegistry);
                    }

                    // Returning false stops the visit below each project, since files inside it do
                    // not affect the path set.
                    return false;
                });
            } catch (CoreException e) {
            }
        });
    }

    @Override
    protected String getHostPlatform() {
        return "eclipse";
    }

    @Override
    protected String getVersion() {
        return DVTPlugin.getDefault().getVersion();
    }

    @Override
    protected boolean isPlatformRunnning() {
        return Platform.isRunning();
    }

    @Override
    protected Set<String> getProjectsPaths() {
        List<IProject> projects = List.of(DVTUtilsCommon.getProjects());
        // The HashSet drops duplicate locations; each path is the project location in the
        // operating system's own form.
        return new HashSet<>(projects.stream().map(p -> p.getLocation().toOSString()).toList());
    }

    @Override
    protected Map<String, String> getProjectState() {
        Map<String, String> projectStateMap = new HashMap<>();
        List<IProject> projects = List.of(DVTUtilsCommon.getProjects());
        for (IProject p : projects) {
            ro.evvono.dvt.ai.tools.AIProjectStateManager.LicenseState licenseState =
                    ro.evvono.dvt.ai.tools.AIProjectStateManager.INSTANCE.getLicenseState();
            if (licenseState == ro.evvono.dvt.ai.tools.AIProjectStateManager.LicenseState.LICENSE_ACQUIRED) {
                projectStateMap.put(p.getLocation().toOSString(),
                        ro.evvono.dvt.ai.tools.AIProjectStateManager.INSTANCE.getBuildState(p).toString());
            } else {
                projectStateMap.put(p.getLocation().toOSString(), licenseState.toString());
            }
        }
        return projectStateMap;
    }
}
