package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.AIConstants;
import ro.evvono.dvt.ai.commands.DescribeSelectedAssertionHandler;
import ro.evvono.dvt.ai.commands.InterconnectRTLBasedOnSpec;
import ro.evvono.dvt.ai.commands.SendFileToPromptHandler;
import ro.evvono.dvt.ai.commands.SendSelectedLinesToPromptAsAnchorHandler;
import ro.evvono.dvt.ai.commands.SendSelectedLinesToPromptAsCodeBlockHandler;
import ro.evvono.dvt.ai.mcp.McpEndpointLogger;
import ro.evvono.dvt.ai.ui.ChatView;

public class UiStartupTest {

	private static IConfigurationElement find(String point, String attribute, String value) {
		return Arrays.stream(Platform.getExtensionRegistry().getConfigurationElementsFor(point))
				.filter(e -> value.equals(e.getAttribute(attribute))).findFirst().orElse(null);
	}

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
	void chatViewAndCommandsAreRegistered() throws Exception {
		IConfigurationElement view = find("org.eclipse.ui.views", "id", ChatView.ID);
		assertNotNull(view);
		assertTrue(view.createExecutableExtension("class") instanceof ChatView);

		ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
		Object[][] handlers = {
				{ AIConstants.Commands.SEND_FILE_TO_PROMPT, SendFileToPromptHandler.class },
				{ AIConstants.Commands.SEND_SELECTED_LINES_TO_PROMPT_AS_ANCHOR, SendSelectedLinesToPromptAsAnchorHandler.class },
				{ AIConstants.Commands.SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK, SendSelectedLinesToPromptAsCodeBlockHandler.class },
		};
		for (Object[] entry : handlers) {
			AIConstants.Commands constant = (AIConstants.Commands) entry[0];
			Command command = commands.getCommand(constant.getCommandID());
			assertTrue(command.isDefined(), constant.getCommandID());
			assertEquals(constant.getCommandName(), command.getName());
			assertHandler(constant.getCommandID(), (Class<?>) entry[1]);
		}
		assertHandler("ro.evvono.dvt.ai.DescribeSelectedAssertion", DescribeSelectedAssertionHandler.class);
		assertHandler("ro.evvono.dvt.ai.InterconnectRTLBasedOnSpec", InterconnectRTLBasedOnSpec.class);
	}

	private static void assertHandler(String commandId, Class<?> handlerClass) throws Exception {
		IConfigurationElement handler = find("org.eclipse.ui.handlers", "commandId", commandId);
		assertNotNull(handler, commandId);
		assertEquals(handlerClass, handler.createExecutableExtension("class").getClass());
	}
}
