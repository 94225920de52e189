/*
 * Gives out one shared IAIHostContributor through INSTANCE; the Node runtime id it reports comes
 * from AINodeJSConfiguration.
 */
package ro.evvono.dvt.ai;

public enum AIHostContributorManager {
	INSTANCE;

	private final IAIHostContributor aiHostContributor = new EclipseAIHostContributor();

	public IAIHostContributor getAiHostContributor() {
		return aiHostContributor;
	}

	private static class EclipseAIHostContributor implements IAIHostContributor {

		@Override
		public String getNodeRuntimeId() {
			return AINodeJSConfiguration.NODE_RUNTIME_ID;
		}
	}
}
