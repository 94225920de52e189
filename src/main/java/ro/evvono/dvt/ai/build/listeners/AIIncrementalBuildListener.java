/*
 * Forwards each non-empty incremental build notification to AIIncrementalBuildManager as one flat
 * list of OS file paths; full and clean builds are ignored.
 */
package ro.evvono.dvt.ai.build.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.build.incremental.AIIncrementalBuildManager;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public class AIIncrementalBuildListener implements IBuildEventManagerListener {

	@Override
	public void notifyFullBuild(IProject iProject) {
		// nothing to do here
	}

	@Override
	public void notifyIncrementalBuild(IProject iProject, Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> updateViewIds) {
		// A null or empty map sends no notification at all.
		if (changedFiles == null || changedFiles.isEmpty()) {
			return;
		}

		List<String> result = new ArrayList<>();

		// The language keys are dropped: files of every language are merged into one list, each
		// given as its file-system location.
		for (Map.Entry<LanguageKind, Set<FileCompileInfo>> entry : changedFiles.entrySet()) {
			for (FileCompileInfo fileCompileInfo : entry.getValue()) {
				result.add(fileCompileInfo.getFile().getLocation().toOSString());
			}
		}

		AIIncrementalBuildManager.INSTANCE.notifyIncrementalBuildDone(result);
	}

	@Override
	public void notifyCleanBuild(IProject iProject) {
		// nothing to do here
	}
}
