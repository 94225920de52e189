/*
 * Declares per-project build-state checks: in progress, not started, or failed.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

public interface IAIBuildStateUtils {

	boolean isBuildInProgress(IProject project);
	boolean isBuildNotStarted(IProject project);
	boolean isBuildFailed(IProject project);

}
