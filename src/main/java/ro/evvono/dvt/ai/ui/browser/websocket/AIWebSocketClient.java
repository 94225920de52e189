/*
 * Connects to the core over a websocket and passes each received text message to the handler set
 * last; messages that arrive while no handler is set are dropped. Opening and closing are logged
 * to the AI console at debug level, and errors go to the DVT logger.
 */
package ro.evvono.dvt.ai.ui.browser.websocket;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.function.Consumer;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * The host's end of the core's websocket. Each text frame is one JSON-RPC message.
 */
public class AIWebSocketClient extends WebSocketClient {

	/**
	 * Volatile because the socket's receiving thread reads it while another thread may set it.
	 */
	private volatile Consumer<String> messageHandler;

	public AIWebSocketClient(String url) throws URISyntaxException {
		super(new URI(url));
	}

	public void setMessageHandler(Consumer<String> messageHandler) {
		this.messageHandler = messageHandler;
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		AIConsole.MAIN.logDebug("Connected to core websocket: " + getURI());
	}

	@Override
	public void onMessage(String message) {
		// Read once into a local, so a handler cleared between the check and the call can't cause
		// a null call.
		Consumer<String> handler = messageHandler;
		if (handler != null) {
			handler.accept(message);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		AIConsole.MAIN.logDebug("Core websocket closed (" + code + (reason == null || reason.isEmpty() ? "" : ", " + reason) + ")");
	}

	@Override
	public void onError(Exception e) {
		DVTLogger.INSTANCE.logError(e);
	}
}
