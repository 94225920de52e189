// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.IBuildEventManagerListener.
package ro.evvono.dvt.ui.views;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;

public interface IBuildEventManagerListener {
	void notifyFullBuild(IProject project);

	void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles, Set<String> updateViewIds);

	void notifyCleanBuild(IProject project);
}
