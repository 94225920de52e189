// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.BuildEventManager.
package ro.evvono.dvt.ui.views;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Tells the registered listeners about the builds of the design model.
 */
public class BuildEventManager {
	private static final BuildEventManager instance = new BuildEventManager();

	private final List<IBuildEventManagerListener> listeners = new CopyOnWriteArrayList<>();

	public static BuildEventManager getInstance() {
		return instance;
	}

	public void registerListener(IBuildEventManagerListener listener) {
		listeners.add(listener);
	}

	public void unregisterListener(IBuildEventManagerListener listener) {
		listeners.remove(listener);
	}

	public void fireFullBuild(IProject project) {
		fire(listener -> listener.notifyFullBuild(project));
	}

	public void fireIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles, Set<String> updateViewIds) {
		fire(listener -> listener.notifyIncrementalBuild(project, changedFiles, updateViewIds));
	}

	public void fireCleanBuild(IProject project) {
		fire(listener -> listener.notifyCleanBuild(project));
	}

	private void fire(Consumer<IBuildEventManagerListener> event) {
		for (IBuildEventManagerListener listener : listeners) {
			try {
				event.accept(listener);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
}
