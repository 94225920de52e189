/*
 * Holds the fixed list of AI tool instances handed out by AIToolsRegistry. It clears the cached
 * pages of the paginated tools and converts a tool's annotation metadata and input schema into a
 * Tool model object.
 */
package ro.evvono.dvt.ai.tools;

import java.util.Arrays;
import java.util.List;

import ro.evvono.dvt.ai.model.Tool;
import ro.evvono.dvt.ai.tools.disabled.GetCompiledFilesTreeAITool;

public class AIToolsRegistryCommon {

	
	/**
	 * Arrays.asList gives a fixed-size list, so entries can be replaced but not added or removed.
	 * Each tool is one instance shared by all calls, so any per-tool state such as a page cache is
	 * shared too.
	 */
	protected static final List<AITool> AI_TOOLS = Arrays.asList(
			new GetSymbolDefinitionsAITool(),
	        new GetSymbolLocationsAITool(),
	        new GetSymbolReferencesAITool(),
	        new GetIdentifierReferencesAITool(),
	        new GetSymbolDependenciesAITool(),
	        new GetCompiledFilesTreeAITool(),
	        new GetDesignTopAITool(),
	        new SetDesignTopAITool(),
	        new SearchDesignHierarchyAITool(),
	        new GetVerificationTopAITool(),
	        new SetVerificationTopAITool(),
	        new GetVerificationSubcomponentsAITool(),
	        new GetFileIdentifiersAITool(),
	        new GetProblemsAITool(),
	        new GetFieldConstraintsAITool()
		);

	public static void invalidateToolsCache() {
		// Goes through AIToolsRegistry, so it covers exactly the tools that getTools returns.
		AIToolsRegistry.getTools(true).forEach(t -> {
	        if (t instanceof PaginatedAITool) {
	            ((PaginatedAITool) t).invalidateCache();
	        }
	    });
	}

	public static Tool convertTool(AITool tool) {
		// Metadata that is null because an annotation is missing is passed on as null, and
		// SchemaUtils converts the schema string.
		return new Tool(tool.getName(),
                tool.getDisplayName(), 
                tool.getDescription(), 
                tool.getNeedsConfirmation(),
                tool.getConfirmationMessage(), 
                SchemaUtils.INSTANCE.convertSchema(tool.getInputSchema()));
	}

	
	
}
