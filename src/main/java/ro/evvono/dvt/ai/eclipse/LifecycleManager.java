/*
 * Hooks the AI assistant into the Eclipse lifecycle. start registers one shared listener for
 * post-change workspace events and text file buffer events. It creates the AI manager eagerly only
 * when an AI provider variable is set or the active project holds AI files, then launches the
 * IDE-type MCP endpoint. stop removes both listeners.
 */
package ro.evvono.dvt.ai.eclipse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIResourceChangeListener;
import ro.evvono.dvt.ai.mcp.McpEndpointManager;
import ro.evvono.dvt.ai.mcp.McpEndpointType;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.Utils;

public enum LifecycleManager {
	INSTANCE;
	
	private static final List<String> AIA_SPECIFIC_ENVARS;

	static {
		AIA_SPECIFIC_ENVARS = Collections.unmodifiableList(Arrays.asList(
				"OPENAI_API_KEY",
				"AZURE_OPENAI_API_KEY",
				"ANTHROPIC_API_KEY",
				"GOOGLE_AI_API_KEY",
				"OLLAMA_HOST"
		));
	}

	/**
	 * Initialize AI Assistant feature on eclipse startup.
	 */
	public void start() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(AIResourceChangeListener.INSTANCE, IResourceChangeEvent.POST_CHANGE);
		
		FileBuffers.getTextFileBufferManager().addFileBufferListener(AIResourceChangeListener.INSTANCE);
		
		if (isAIAConfigured()) {
			// The returned instance is discarded; the call only forces the manager to be created
			// at startup.
			AIManager.getInstance();
		}
		
		McpEndpointManager.getInstance().start(McpEndpointType.IDE);
	}
	
	private boolean isAIAConfigured() {
		for (String envar : AIA_SPECIFIC_ENVARS) {
			String envarValue = System.getenv(envar);
			// For example, OLLAMA_HOST set to any non-empty value returns true before the file
			// system is read, while an empty value counts as unset.
			if (envarValue != null && !envarValue.isEmpty()) {
				return true;
			}
		}
		
		return aiDirContainsFiles();
	}
	
	private boolean aiDirContainsFiles() {
		Path projPath = Utils.getActiveProjectPath();
		if (projPath == null) {
			return false;
		}
		Path aiDirPath = projPath.resolve(".dvt").resolve("ai");
		if (!Files.isDirectory(aiDirPath)) {
			return false;
		}
		
		try (Stream<Path> contents = Files.walk(aiDirPath)) {
			// The walk also yields the directory itself and its subfolders, so a tree of only
			// empty folders gives false; anyMatch stops at the first regular file at any depth.
			return contents.anyMatch(path -> Files.isRegularFile(path));
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
		
	}

	/**
	 * Clean up of AI resources on eclipse close
	 */
	public void stop() {
		try {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(AIResourceChangeListener.INSTANCE);
			
			FileBuffers.getTextFileBufferManager().removeFileBufferListener(AIResourceChangeListener.INSTANCE);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
