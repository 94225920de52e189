/*
 * Names how dependencies are expanded; ADAPTIVE is its only constant.
 */
package ro.evvono.dvt.ai.model;

public enum DependenciesExpansionStrategy {
	ADAPTIVE
}
