/*
 * Turns incremental build events into a flat list of absolute OS paths for every changed file,
 * across all language kinds, and hands that list to the shared AIIncrementalBuildManager; full and
 * clean builds are ignored.
 */
package ro.evvono.dvt.ai.incremental;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public class AIIncrementalBuildListener implements IBuildEventManagerListener {

	@Override
	public void notifyFullBuild(IProject project) {

	}

	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles, Set<String> updateViewIds) {
		// Nothing changed, so the manager is not called with an empty list.
		if (changedFiles == null || changedFiles.isEmpty()) {
			return;
		}

		List<String> result = new ArrayList<>();

		for (Map.Entry<LanguageKind, Set<FileCompileInfo>> entry : changedFiles.entrySet()) {
			for (FileCompileInfo fileCompileInfo : entry.getValue()) {
				// Paths are taken from the file location in OS form, the same form the manager
				// later compares against.
				result.add(fileCompileInfo.getFile().getLocation().toOSString());
			}
		}

		AIIncrementalBuildManager.INSTANCE.notifyIncrementalBuild(result);
	}

	@Override
	public void notifyCleanBuild(IProject project) {
	}
}
