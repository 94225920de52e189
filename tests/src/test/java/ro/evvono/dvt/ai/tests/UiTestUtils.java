package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Display;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

public final class UiTestUtils {

	private UiTestUtils() {
	}

	private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	/** Waits, running the UI event loop, until the condition holds or a minute has passed. */
	public static boolean spinUntil(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 60_000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			spin(100);
		}
		return condition.getAsBoolean();
	}

	public static AIManager aiManager() throws Exception {
		CompletableFuture<AIManager> future = AIManager.getInstance();
		spinUntil(future::isDone);
		return future.get(1, TimeUnit.SECONDS);
	}

	/** A request to the core stand-in's HTTP side (e.g. its relay /call), answered while the UI runs. */
	public static JsonObject core(String path, String body) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(aiManager().getServerUrl()).resolve(path));
		if (body != null) {
			request.POST(HttpRequest.BodyPublishers.ofString(body));
		}
		CompletableFuture<HttpResponse<String>> response = HTTP.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
		spinUntil(response::isDone);
		return JsonParser.parseString(response.get().body()).getAsJsonObject();
	}

	/** A host call relayed by the core stand-in, params as JSON with ' for " (null for none): its answer, result or error. */
	public static JsonObject relay(String method, String params) throws Exception {
		return core("/call", ("{'method':'" + method + "'" + (params == null ? "}" : ",'params':" + params + "}")).replace('\'', '"'));
	}

	/** The relayed call's result (null when it is not an object); the call must not fail. */
	public static JsonObject call(String method, String params) throws Exception {
		JsonObject answer = relay(method, params);
		assertNull(answer.get("error"), answer.toString());
		return answer.get("result").isJsonObject() ? answer.getAsJsonObject("result") : null;
	}

	/** The text that the commands and the plug-in put in the core's chat prompt. */
	public static String promptText() {
		try {
			return core("/state", null).get("promptText").getAsString();
		} catch (Exception e) {
			return "";
		}
	}

	public static void waitForTheDesignModel() {
		assertTrue(spinUntil(() -> {
			RfMixedLangProject model = RfMixedLangManager.getInstance()
					.getRfMixedLangProject(ResourcesPlugin.getWorkspace().getRoot().getProject("example"), false);
			return model != null && model.isBuildDone();
		}));
	}

	/** Runs the UI event loop for the given time, so asynchronous UI work can happen. */
	public static void spin(long millis) {
		Display display = Display.getCurrent();
		long deadline = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < deadline) {
			if (!display.readAndDispatch()) {
				display.timerExec(20, () -> { });
				display.sleep();
			}
		}
	}
}
