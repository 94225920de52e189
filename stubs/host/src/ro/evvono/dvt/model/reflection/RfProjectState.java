// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.RfProjectState.
package ro.evvono.dvt.model.reflection;

/**
 * Build state of a project's design model: NEW, then BUILDING, then BUILT.
 */
public enum RfProjectState {
	NEW, PRE_RESTORED, RESTORED, NOT_RESTORED, BC_FAILED, CLEANED, BUILDING, BUILT
}
