/*
 * Adapts the JSON-RPC launcher builder to a websocket: outgoing messages are serialized and sent
 * as text frames, and incoming frames are parsed and fed to the same remote endpoint. create()
 * installs the socket's message handler before it returns, so the socket, local services and
 * remote interfaces must all be set first, or it throws IllegalStateException. The returned
 * launcher has nothing to start, and its startListening gives an already completed future.
 */
package ro.evvono.dvt.ai.ui.browser.websocket;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.eclipse.lsp4j.jsonrpc.Endpoint;
import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.lsp4j.jsonrpc.MessageConsumer;
import org.eclipse.lsp4j.jsonrpc.MessageIssueException;
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Builds a launcher that talks over an {@link AIWebSocketClient}. Incoming frames are handed to
 * the remote endpoint as the socket receives them, so the launcher needs no startListening().
 */
public class WSLauncherBuilder<T> extends Launcher.Builder<T> {

	protected AIWebSocketClient webSocket;

	public WSLauncherBuilder<T> setWebSocket(AIWebSocketClient webSocket) {
		this.webSocket = webSocket;
		return this;
	}

	@Override
	public Launcher<T> create() {
		if (webSocket == null) {
			throw new IllegalStateException("Web socket must be configured.");
		}
		if (localServices == null) {
			throw new IllegalStateException("Local service must be configured.");
		}
		if (remoteInterfaces == null) {
			throw new IllegalStateException("Remote interface must be configured.");
		}

		MessageJsonHandler jsonHandler = createJsonHandler();
		RemoteEndpoint remoteEndpoint = createRemoteEndpoint(jsonHandler);
		MessageConsumer incomingMessages = wrapMessageConsumer(remoteEndpoint);
		// This replaces any handler set earlier on the socket, so a second create() on the same
		// socket takes over all incoming messages.
		webSocket.setMessageHandler(text -> {
			try {
				incomingMessages.consume(jsonHandler.parseMessage(text));
			} catch (MessageIssueException e) {
				// A message that parsed but broke the protocol goes back to the endpoint with its
				// issues, so a bad request can still be answered with an error.
				remoteEndpoint.handle(e.getRpcMessage(), e.getIssues());
			} catch (Exception e) {
				// Any other failure is logged and that frame is dropped, so later frames are still
				// handled.
				DVTLogger.INSTANCE.logError(e);
			}
		});
		T remoteProxy = createProxy(remoteEndpoint);

		return new Launcher<T>() {
			@Override
			public Future<Void> startListening() {
				return CompletableFuture.completedFuture(null);
			}

			@Override
			public T getRemoteProxy() {
				return remoteProxy;
			}

			@Override
			public RemoteEndpoint getRemoteEndpoint() {
				return remoteEndpoint;
			}
		};
	}

	@Override
	protected RemoteEndpoint createRemoteEndpoint(MessageJsonHandler jsonHandler) {
		// wrapMessageConsumer applies the builder's message wrapper, if one was set, to outgoing
		// messages here and to incoming ones in create().
		MessageConsumer outgoingMessages = wrapMessageConsumer(message -> webSocket.send(jsonHandler.serialize(message)));
		Endpoint localEndpoint = ServiceEndpoints.toEndpoint(localServices);
		RemoteEndpoint remoteEndpoint = exceptionHandler == null ? new RemoteEndpoint(outgoingMessages, localEndpoint)
				: new RemoteEndpoint(outgoingMessages, localEndpoint, exceptionHandler);
		// Lets the parser look up, by request id, which method a response answers, so its result
		// can be read with the right type.
		jsonHandler.setMethodProvider(remoteEndpoint);
		remoteEndpoint.setJsonHandler(jsonHandler);
		return remoteEndpoint;
	}
}
