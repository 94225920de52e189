package ro.evvono.dvt.ai.tests;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.widgets.Display;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.evvono.dvt.ai.AIManager;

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
