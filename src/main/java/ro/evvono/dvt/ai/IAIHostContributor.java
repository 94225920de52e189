package ro.evvono.dvt.ai;

/**
 * What the assistant needs to know about the IDE hosting it.
 */
public interface IAIHostContributor {

	String getNodeRuntimeId();
}
