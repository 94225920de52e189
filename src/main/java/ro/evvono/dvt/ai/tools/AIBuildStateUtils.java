/*
 * Answers three yes/no questions about a workspace project's build by looking up the project's
 * mixed-language model through the RfMixedLangManager singleton and testing its RfProjectState. A
 * null project, or a project with no model, gives false from each query. The three queries are
 * independent of each other; AIProjectStateManager asks them in a fixed order to pick one build
 * state.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;

public enum AIBuildStateUtils implements IAIBuildStateUtils {

	INSTANCE;
	
	
	@Override
	public boolean isBuildInProgress(IProject iProject) {
		if (iProject == null) {
			return false;
		}
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null) {
			return false;
		}
		// NEW, NOT_RESTORED and BC_FAILED are excluded first because they count as not started or
		// failed, not as building.
		if (rfMixedLangProject.isState(RfProjectState.NEW) || rfMixedLangProject.isState(RfProjectState.NOT_RESTORED) || rfMixedLangProject.isState(RfProjectState.BC_FAILED)) {
			return false;
		}
		if (rfMixedLangProject.isBuildDone() || rfMixedLangProject.isState(RfProjectState.RESTORED) || rfMixedLangProject.isState(RfProjectState.PRE_RESTORED)) {
			return false;
		}
		// Any other state whose build is not done ends up here as in progress, including CLEANED,
		// although AIProjectStateManager asks the not-started query first.
		return true;
	}

	@Override
	public boolean isBuildNotStarted(IProject iProject) {
		if (iProject == null) {
			return false;
		}
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null) {
			return false;
		}
		// CLEANED counts as not started, like NEW.
		if (rfMixedLangProject.isState(RfProjectState.NEW) || rfMixedLangProject.isState(RfProjectState.CLEANED)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isBuildFailed(IProject iProject) {
		if (iProject == null) {
			return false;
		}
		RfMixedLangProject rfMixedLangProject = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		if (rfMixedLangProject == null) {
			return false;
		}
		// These are the same two states that isBuildInProgress excludes, so a failed project is
		// never also reported as building.
		if (rfMixedLangProject.isState(RfProjectState.NOT_RESTORED) || rfMixedLangProject.isState(RfProjectState.BC_FAILED)) {
			return true;
		}
		return false;
	}

}
