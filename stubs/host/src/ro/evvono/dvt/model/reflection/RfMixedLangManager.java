// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.RfMixedLangManager.
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Keeps the design model of each open project. A project's model is built when the host starts
 * and when the project is opened or added; a saved, added or removed HDL file is rescanned and
 * reported as an incremental build.
 */
public class RfMixedLangManager {
	/** The problems the scan finds (declared in plugin.xml as a problem marker). */
	public static final String PROBLEM_MARKER = "ro.evvono.dvt.host.problem";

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
			} else {
				rescan(project, child);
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
			Map<String, RfElement> files = new HashMap<>();
			project.accept(resource -> {
				if (resource instanceof IFile file && RfScanner.isHdlFile(file)) {
					RfElement scanned = scan(file);
					if (scanned != null) {
						files.put(RfMixedLangProject.pathOf(file), scanned);
					}
				}
				return resource.getType() == IResource.PROJECT || !resource.getName().startsWith(".");
			});
			mixedLangProject.setFiles(files);
			mixedLangProject.setState(RfProjectState.BUILT);
			updateMarkers(mixedLangProject);
			BuildEventManager.getInstance().fireFullBuild(project);
		});
		job.setRule(project);
		job.schedule();
	}

	private static RfElement scan(IFile file) {
		String text = DVTFileUtils.getInstance().readFileContent(file);
		return text == null ? null : RfScanner.scan(file, text);
	}

	/**
	 * The model changes at once, so a query made after the change sees it; markers and listeners
	 * follow in a job, as resources cannot change while a change is being reported.
	 */
	private void rescan(IProject project, IResourceDelta projectDelta) {
		RfMixedLangProject mixedLangProject = projects.get(project);
		if (mixedLangProject == null || !mixedLangProject.isBuildDone()) {
			return;
		}
		Map<LanguageKind, Set<FileCompileInfo>> changedFiles = new EnumMap<>(LanguageKind.class);
		try {
			projectDelta.accept(delta -> {
				if (!(delta.getResource() instanceof IFile file) || !RfScanner.isHdlFile(file)) {
					return true;
				}
				if (delta.getKind() == IResourceDelta.REMOVED) {
					mixedLangProject.removeFile(file);
				} else if (delta.getKind() == IResourceDelta.ADDED || (delta.getFlags() & IResourceDelta.CONTENT) != 0) {
					RfElement scanned = scan(file);
					if (scanned != null) {
						mixedLangProject.putFile(scanned);
					}
				} else {
					return true;
				}
				changedFiles.computeIfAbsent(RfScanner.getLanguageKind(file), k -> new HashSet<>()).add(new FileCompileInfo(file));
				return true;
			});
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		if (changedFiles.isEmpty()) {
			return;
		}
		Job job = Job.create("Incremental build of " + project.getName(), monitor -> {
			updateMarkers(mixedLangProject);
			BuildEventManager.getInstance().fireIncrementalBuild(project, changedFiles, Set.of());
		});
		job.setRule(project);
		job.schedule();
	}

	/**
	 * Marks each instance of a unit that no file declares.
	 */
	private static void updateMarkers(RfMixedLangProject mixedLangProject) throws CoreException {
		List<RfElement> units = mixedLangProject.getUnits().stream().filter(RfElement.DesignUnit.class::isInstance).toList();
		ResourcesPlugin.getWorkspace().run(monitor -> {
			for (RfElement file : mixedLangProject.getFiles()) {
				file.getFile().deleteMarkers(PROBLEM_MARKER, false, IResource.DEPTH_ZERO);
				List<RfElement> instances = new ArrayList<>();
				file.visit(e -> {
					if (e instanceof RfElement.Instance) {
						instances.add(e);
					}
				});
				for (RfElement instance : instances) {
					String unit = instance.getTypeName();
					if (units.stream().anyMatch(u -> u.hasName(unit) || instance.getLanguageKind() == LanguageKind.VHDL && u.getName().equalsIgnoreCase(unit))) {
						continue;
					}
					IMarker marker = file.getFile().createMarker(PROBLEM_MARKER);
					marker.setAttributes(new String[] { IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER, IMarker.CHAR_START, IMarker.CHAR_END },
							new Object[] { "Undeclared design unit '" + unit + "' of instance '" + instance.getName() + "'", IMarker.SEVERITY_ERROR,
									instance.getStartLine(), instance.getOffset(), instance.getOffset() + instance.getName().length() });
				}
			}
		}, mixedLangProject.getProject(), IWorkspace.AVOID_UPDATE, null);
	}
}
