/*
 * Maps lower-level states to two small enums whose toString gives a readable phrase. The license
 * state comes from the global DVTSplashInfo state, and a project's build state comes from
 * AIBuildStateUtils. getBuildState asks the not-started, in-progress and failed queries in that
 * order and falls back to BUILD_DONE, so that order decides which state wins.
 */
package ro.evvono.dvt.ai.tools;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTSplashInfo;

/**
 * Determines (computes) the state of the current project.
 * 
 * Besides building configuration and indexation, the state determination
 * encompasses:
 *
 * - license state
 *
 */
public enum AIProjectStateManager {

	INSTANCE;
	
	public static enum LicenseState {
		LICENSE_NOT_SET("license not set"),
		WAITING_FOR_LICENSE("waiting for license"),
		LICENSE_CHECKOUT_ERROR("license check-out error"),
		LICENSE_ACQUIRED("license acquired"),
		;
		
		private String state;
		
		private LicenseState(String state) {
			this.state = state;
		}
		
		@Override
		public String toString() {
			return state;
		}
	}
	
	public static enum BuildState {
		BUILD_NOT_STARTED("build not started"),
		BUILDING("building"),
		BUILD_FAILED("build failed"),
		BUILD_DONE("build done"),
		;
		
		private String state;
	
		private BuildState(String state) {
			this.state = state;
		}
		
		@Override
		public String toString() {
			return state;
		}
		
	}
	
	public LicenseState getLicenseState() {
		DVTSplashInfo.State licenseGlobalState = DVTSplashInfo.INSTANCE.computeGlobalState();
		if (licenseGlobalState == DVTSplashInfo.State.LICENSE_NOT_SET) {
			return LicenseState.LICENSE_NOT_SET;
		}
		// A queued or timed-out check-out is still reported as waiting, not as an error.
		if (licenseGlobalState == DVTSplashInfo.State.QUEUED || licenseGlobalState == DVTSplashInfo.State.TIMEOUT) {
			return LicenseState.WAITING_FOR_LICENSE;
		}
		if (licenseGlobalState == DVTSplashInfo.State.ERROR) {
			return LicenseState.LICENSE_CHECKOUT_ERROR;
		}
		// Any splash state not matched above is reported as acquired.
		return LicenseState.LICENSE_ACQUIRED;
	}
	
	public BuildState getBuildState(IProject project) {
		if (AIBuildStateUtils.INSTANCE.isBuildNotStarted(project)) {
			return BuildState.BUILD_NOT_STARTED;
		}
		if (AIBuildStateUtils.INSTANCE.isBuildInProgress(project)) {
			return BuildState.BUILDING;
		}
		if (AIBuildStateUtils.INSTANCE.isBuildFailed(project)) {
			return BuildState.BUILD_FAILED;
		}
		// This is reached when none of the three queries hold, which also covers a null project or
		// one without a model.
		return BuildState.BUILD_DONE;
	}
	
}
