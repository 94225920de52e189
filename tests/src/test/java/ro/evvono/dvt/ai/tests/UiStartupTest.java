package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.mcp.McpEndpointLogger;

public class UiStartupTest {

	@Test
	void startupStartsTheMcpEndpointOnTheOpenedProject() throws Exception {
		// LifecycleManager.start runs from the startup extension and starts the MCP endpoint, whose
		// registry file names the project that the host opened.
		File registryDir = McpEndpointLogger.INSTANCE.getRegistryDir();
		String projectPath = ResourcesPlugin.getWorkspace().getRoot().getProject("example").getLocation().toOSString();
		long deadline = System.currentTimeMillis() + 60_000;
		String registry = "";
		while (!registry.contains(projectPath) && System.currentTimeMillis() < deadline) {
			UiTestUtils.spin(500);
			File[] files = registryDir.listFiles((dir, name) -> !name.endsWith(".status"));
			registry = files == null || files.length == 0 ? "" : Files.readString(files[0].toPath());
		}
		assertTrue(registry.contains(projectPath), registry);
	}

	@Test
	void aCoreThatFailsItsFirstStartIsConnectedOnTheRetry() throws Exception {
		// The UI run preloads core-fails-once.js into the core (tests/pom.xml): its first run exits
		// before the core starts and leaves the marker.
		assertTrue(new File(System.getenv("DVT_AI_FAILED_ONCE_MARKER")).isFile());
		assertEquals(ResourcesPlugin.getWorkspace().getRoot().getProject("example").getLocation().toOSString(),
				UiTestUtils.call("getProjectPath", null).get("projectPath").getAsString());
	}
}
