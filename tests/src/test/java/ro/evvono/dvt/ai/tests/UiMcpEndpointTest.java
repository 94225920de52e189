/*
 * Reaches the MCP endpoint that runs in this IDE the way an outside connector does. It finds this
 * process's registry file by its hostPid and reads the port from it. It answers the endpoint's
 * "ready" line with this pid, then runs an LSP4J launcher over the same socket to invoke tools.
 * The status file that sits beside the registry file reports project states, connections and a
 * timestamp. Progress notifications from the endpoint are gathered in a per-test list. The tests
 * check the registry fields, the cleanup of stale files, tool results against a direct call of the
 * tool, the progress sent while a build is awaited, and how the registry follows the workspace
 * projects.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spin;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import ro.evvono.dvt.ai.mcp.IMcpConnector;
import ro.evvono.dvt.ai.mcp.IMcpEndpoint;
import ro.evvono.dvt.ai.mcp.McpEndpointLogger;
import ro.evvono.dvt.ai.model.params.MCPInvokeToolParams;
import ro.evvono.dvt.ai.model.responses.InvokeToolResponse;
import ro.evvono.dvt.ai.tools.GetDesignTopAITool;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.RfProjectState;

/** The endpoint that the plug-in's startup started in this IDE, met as a connector meets it. */
public class UiMcpEndpointTest {

	/**
	 * This process's pid; it is matched against hostPid in the registry, sent in the handshake,
	 * and passed with every tool call.
	 */
	private static final int PID = (int) ProcessHandle.current().pid();
	private final IProject example = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
	private final String examplePath = example.getLocation().toOSString();
	/**
	 * The launcher delivers notifications on its own listener thread while the test thread polls
	 * this list, so the list is a CopyOnWriteArrayList.
	 */
	private final List<Object[]> progress = new CopyOnWriteArrayList<>();

	/**
	 * Any failure, whether the file is missing, half-written or not a JSON object, yields an empty
	 * object, so a polling caller just sees missing keys.
	 */
	private static JsonObject read(File file) {
		try {
			return JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
		} catch (Exception e) {
			return new JsonObject();
		}
	}

	private static File registryFile() {
		// Status files are skipped, and a missing directory makes listFiles return null, which is
		// treated as empty; the first file whose hostPid equals PID is returned, or null.
		File[] files = McpEndpointLogger.INSTANCE.getRegistryDir().listFiles((dir, name) -> !name.endsWith(".status"));
		for (File file : files == null ? new File[0] : files) {
			if (new JsonPrimitive(PID).equals(read(file).get("hostPid"))) {
				return file;
			}
		}
		return null;
	}

	private static JsonObject status() {
		// The status file has the registry file's path plus ".status"; callers that poll it check
		// registryFile first, since a null registry file here throws.
		return read(new File(registryFile().getPath() + ".status"));
	}

	private <T> T await(CompletableFuture<T> future) throws Exception {
		// The UI event loop is spun while the future is pending; get then returns the result or
		// throws ExecutionException wrapping the endpoint's error.
		assertTrue(spinUntil(future::isDone));
		return future.get();
	}

	private IMcpEndpoint connect(Socket socket) throws Exception {
		InputStream in = socket.getInputStream();
		StringBuilder answer = new StringBuilder();
		// Reading a single byte at a time stops exactly at the newline, so no bytes meant for the
		// JSON-RPC launcher are consumed; the loop also ends on end of stream or a zero byte.
		for (int c; (c = in.read()) > 0 && c != '\n';) {
			answer.append((char) c);
		}
		assertEquals("ready", answer.toString());
		socket.getOutputStream().write((PID + "\n").getBytes());
		// The endpoint reads the pid line with a read-ahead Scanner; nothing more may arrive with it.
		spin(300);
		// Only the progress callback is overridden; it keeps the token and the message and drops
		// the done and total counts.
		IMcpConnector connector = new IMcpConnector() {
			@Override
			public void sendProgressNotification(Object token, double done, double total, String message) {
				progress.add(new Object[] { token, message });
			}
		};
		// The launcher reads from the same stream, which is already past the "ready" line.
		Launcher<IMcpEndpoint> launcher = Launcher.createLauncher(connector, IMcpEndpoint.class, in, socket.getOutputStream());
		launcher.startListening();
		return launcher.getRemoteProxy();
	}

	private JsonObject input(String json) {
		// Adding project_path to every tool input makes each tool work on the example project.
		JsonObject input = JsonParser.parseString(json).getAsJsonObject();
		input.addProperty("project_path", examplePath);
		return input;
	}

	@Test
	void registryAndStatusDescribeTheEndpointAndStaleOnesAreCleaned() throws Exception {
		// The status file can be written after the registry file, so the test waits until the
		// status has projectState.
		assertTrue(spinUntil(() -> registryFile() != null && status().has("projectState")));
		JsonObject registry = read(registryFile());
		// The runtime name usually has the form "pid@hostname", and the registry's host must equal
		// the part after the @.
		assertEquals(ManagementFactory.getRuntimeMXBean().getName().split("@")[1], registry.get("host").getAsString());
		assertTrue(registry.get("port").getAsInt() > 0);
		assertEquals("eclipse", registry.get("hostPlatform").getAsString());
		assertTrue(registry.getAsJsonArray("projectPaths").contains(new JsonPrimitive(examplePath)));
		// The host's licence always refuses, so the project's state is the licence's.
		assertEquals("license check-out error", status().getAsJsonObject("projectState").get(examplePath).getAsString());
		// The status timestamp is in epoch seconds and must be at most 10 seconds old.
		assertTrue(Instant.now().getEpochSecond() - status().get("timestamp").getAsLong() <= 10);
		// it listens on loopback only: this machine's other addresses are refused
		for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(net.getInetAddresses())) {
				if (!address.isLoopbackAddress()) {
					// An attempt to connect to the port on each non-loopback address of this
					// machine must fail with an IOException.
					assertThrows(IOException.class, () -> new Socket(address, registry.get("port").getAsInt()).close());
				}
			}
		}

		// A fake stale registry gets a status whose timestamp is 11 seconds old, past the
		// 10-second bound checked above; cleanRegistries must delete both of its files while this
		// IDE's registry stays.
		File stale = new File(McpEndpointLogger.INSTANCE.getRegistryDir(), "2000-01-01-00-00-00-000000000.mcp.ide");
		Files.writeString(stale.toPath(), "{}");
		Files.writeString(new File(stale.getPath() + ".status").toPath(), "{\"timestamp\": " + (Instant.now().getEpochSecond() - 11) + "}");
		McpEndpointLogger.INSTANCE.cleanRegistries();
		assertFalse(stale.exists() || new File(stale.getPath() + ".status").exists());
		assertTrue(registryFile() != null);
	}

	@Test
	void connectorInvokesToolsAndHearsProgressWhileTheProjectBuilds() throws Exception {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(example, true);
		// The build must be done before the test starts, so the tool's output matches the direct
		// call made below.
		assertTrue(spinUntil(() -> registryFile() != null && model.isBuildDone()));
		// The socket goes to the loopback port read from the registry; try-with-resources closes
		// it, which ends the connection when the test is over.
		try (Socket socket = new Socket("127.0.0.1", read(registryFile()).get("port").getAsInt())) {
			IMcpEndpoint endpoint = connect(socket);
			// After the handshake, the status lists this pid among its connections.
			assertTrue(spinUntil(() -> status().getAsJsonArray("connections").contains(new JsonPrimitive(PID))));

			// Calling the tool directly, with a cancel check that is always false, gives the
			// reference result that the endpoint's answer must match.
			String direct = new GetDesignTopAITool().validateInputAndInvoke(() -> false, input("{}"), null, null);
			InvokeToolResponse response = await(endpoint.invokeTool(new MCPInvokeToolParams("dvt_get_design_top", input("{}"), null, PID)));
			assertEquals(direct, response.result);

			// With no arguments this tool is refused; the refusal arrives as the cause of the
			// ExecutionException, and its message starts with "Invalid Tool Arguments".
			ExecutionException error = assertThrows(ExecutionException.class,
					() -> await(endpoint.invokeTool(new MCPInvokeToolParams("dvt_get_symbol_definitions", input("{}"), null, PID))));
			assertTrue(error.getCause().getMessage().startsWith("Invalid Tool Arguments"), error.getCause().getMessage());

			// While the state is BUILDING, a call that carries progress token t1 is held back and
			// reports progress under that token.
			model.setState(RfProjectState.BUILDING);
			try {
				CompletableFuture<InvokeToolResponse> waiting = endpoint.invokeTool(new MCPInvokeToolParams("dvt_get_design_top", input("{}"), "t1", PID));
				assertTrue(spinUntil(() -> !progress.isEmpty()));
				assertEquals("t1", progress.get(0)[0]);
				assertEquals("Project '" + examplePath + "' is building...", progress.get(0)[1]);
				// The call is still pending while the build runs; setting BUILT on the next line
				// releases it with the usual result.
				assertFalse(waiting.isDone());
				model.setState(RfProjectState.BUILT);
				assertEquals(direct, await(waiting).result);

				// a build that starts and ends between two polls ends the wait too
				model.setState(RfProjectState.NEW);
				waiting = endpoint.invokeTool(new MCPInvokeToolParams("dvt_get_design_top", input("{}"), "t2", PID));
				assertTrue(spinUntil(() -> progress.size() > 1));
				// In the NEW state, the second notification says the endpoint is waiting for the
				// build to start.
				assertEquals("Waiting for build to start for project '" + examplePath + "'...", progress.get(1)[1]);
				model.setState(RfProjectState.BUILT);
				assertEquals(direct, await(waiting).result);
			} finally {
				// The state goes back to BUILT even on failure, so later tests find the model
				// built.
				model.setState(RfProjectState.BUILT);
			}
		}
	}

	@Test
	void registryFollowsTheWorkspaceProjects() throws Exception {
		// The second project lives in a temporary folder outside the workspace, so its location is
		// set through the project description.
		File folder = Files.createTempDirectory("second").toFile();
		IProject second = ResourcesPlugin.getWorkspace().getRoot().getProject("second");
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription("second");
		description.setLocation(IPath.fromOSString(folder.getPath()));
		second.create(description, null);
		second.open(null);
		JsonPrimitive path = new JsonPrimitive(second.getLocation().toOSString());
		try {
			assertTrue(spinUntil(() -> registryFile() != null && read(registryFile()).getAsJsonArray("projectPaths").contains(path)));
		} finally {
			// NEVER_DELETE_PROJECT_CONTENT leaves the temporary folder on disk, and FORCE deletes
			// the project even when it is out of sync.
			second.delete(IResource.NEVER_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		}
		// Once the project is deleted, its path must disappear from the registry.
		assertTrue(spinUntil(() -> !read(registryFile()).getAsJsonArray("projectPaths").contains(path)));
	}
}
