// Stand-in for the host IDE's class ro.evvono.dvt.DVTPlugin (the bundle activator of the host stand-in).
package ro.evvono.dvt;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.node.NodeJSManager;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * On start opens the folder named by the system property dvt.project as a workspace project
 * (created if needed) and builds the design model of the open projects.
 */
public class DVTPlugin extends Plugin {
	public static final String PLUGIN_ID = "ro.evvono.dvt.host";

	private static DVTPlugin plugin;
	private IProject startProject;

	public static DVTPlugin getDefault() {
		return plugin;
	}

	public String getVersion() {
		return getBundle().getVersion().toString();
	}

	public IProject getStartProject() {
		return startProject;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		plugin = this;
		String folder = System.getProperty("dvt.project");
		if (folder != null && !folder.isBlank()) {
			try {
				startProject = openProject(new File(folder).getAbsoluteFile());
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		RfMixedLangManager.getInstance().start();
		if (PlatformUI.isWorkbenchRunning()) {
			PlatformUI.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {
				@Override
				public boolean preShutdown(IWorkbench workbench, boolean forced) {
					NodeJSManager.INSTANCE.stopAll();
					return true;
				}

				@Override
				public void postShutdown(IWorkbench workbench) {
				}
			});
		}
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		NodeJSManager.INSTANCE.stopAll();
		RfMixedLangManager.getInstance().stop();
		plugin = null;
		super.stop(context);
	}

	private static IProject openProject(File folder) throws Exception {
		if (!folder.isDirectory()) {
			DVTLogger.INSTANCE.logError("dvt.project is not a folder: " + folder);
			return null;
		}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot root = workspace.getRoot();
		IPath location = IPath.fromOSString(folder.getPath());
		IProject project = root.getProject(folder.getName());
		if (project.exists() && !location.equals(project.getLocation())) {
			// A project of that name on another folder: forget it (its files stay) and take the folder.
			project.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		}
		if (!project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(project.getName());
			if (!location.equals(root.getLocation().append(project.getName()))) {
				description.setLocation(location);
			}
			project.create(description, null);
		}
		if (!project.isOpen()) {
			project.open(null);
		}
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		return project;
	}
}
