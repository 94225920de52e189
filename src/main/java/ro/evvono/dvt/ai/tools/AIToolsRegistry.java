/*
 * Returns the shared common tool list, whatever the includeBatchTools flag.
 */
package ro.evvono.dvt.ai.tools;

import java.util.List;

public class AIToolsRegistry {

	public static List<AITool> getTools(boolean includeBatchTools) {
		return AIToolsRegistryCommon.AI_TOOLS;
	}

}
