// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.RfMixedLangManager.
package ro.evvono.dvt.model.reflection;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * Keeps the design model of each open project. A project's model is built when the host starts
 * and when the project is opened or added.
 */
public class RfMixedLangManager {
	private static final RfMixedLangManager instance = new RfMixedLangManager();

	private final Map<IProject, RfMixedLangProject> projects = new ConcurrentHashMap<>();

	private final IResourceChangeListener projectListener = event -> {
		IResourceDelta delta = event.getDelta();
		if (delta == null) {
			return;
		}
		for (IResourceDelta child : delta.getAffectedChildren()) {
			IResource resource = child.getResource();
			if (!(resource instanceof IProject project)) {
				continue;
			}
			if (child.getKind() == IResourceDelta.REMOVED || !project.isOpen()) {
				projects.remove(project);
			} else if (child.getKind() == IResourceDelta.ADDED || (child.getFlags() & IResourceDelta.OPEN) != 0) {
				build(project);
			}
		}
	};

	public static RfMixedLangManager getInstance() {
		return instance;
	}

	/**
	 * @param create whether to make a (NEW) model for a project that has none yet
	 */
	public RfMixedLangProject getRfMixedLangProject(IProject project, boolean create) {
		if (project == null) {
			return null;
		}
		return create ? projects.computeIfAbsent(project, RfMixedLangProject::new) : projects.get(project);
	}

	public IRfSingleLangProject getRfSingleLangProject(IProject project, String natureId, boolean create) {
		RfMixedLangProject mixedLangProject = getRfMixedLangProject(project, false);
		if (mixedLangProject == null) {
			return null;
		}
		return mixedLangProject.getSingleLangProjects().stream()
				.filter(p -> p.getLanguageKind().NATURE_ID.equals(natureId)).findFirst().orElse(null);
	}

	public void start() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(projectListener, IResourceChangeEvent.POST_CHANGE);
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			if (project.isOpen()) {
				build(project);
			}
		}
	}

	public void stop() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(projectListener);
	}

	/**
	 * Full build of a project's model in a job, then the build listeners are told.
	 */
	public void build(IProject project) {
		RfMixedLangProject mixedLangProject = getRfMixedLangProject(project, true);
		mixedLangProject.setState(RfProjectState.NEW);
		Job job = Job.create("Building design model of " + project.getName(), monitor -> {
			mixedLangProject.setState(RfProjectState.BUILDING);
			mixedLangProject.setState(RfProjectState.BUILT);
			BuildEventManager.getInstance().fireFullBuild(project);
		});
		job.setRule(project);
		job.schedule();
	}
}
