package ro.evvono.dvt.ai;

import java.net.URISyntaxException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import org.eclipse.lsp4j.jsonrpc.Launcher;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTSplashInfo;
import ro.evvono.dvt.ai.build.listeners.AIIncrementalBuildListener;
import ro.evvono.dvt.ai.model.adapters.GsonManager;
import ro.evvono.dvt.ai.model.params.UpdateCoreLicenseStateParams;
import ro.evvono.dvt.ai.ui.browser.BrowserUtils;
import ro.evvono.dvt.ai.ui.browser.websocket.AIWebSocketClient;
import ro.evvono.dvt.ai.ui.browser.websocket.WSLauncherBuilder;
import ro.evvono.dvt.node.NodeJSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.BuildEventManager;

/**
 * Singleton built off the caller's thread. Construction blocks until the core reports its
 * connection info, so callers get the instance through a future, which fails when the core cannot
 * be reached. A core restart swaps in a new future and a new instance.
 */
public class AIManager {
	/**
	 * A single thread runs every construction in turn. An instance created after a core restart
	 * starts only once the previous constructor has returned.
	 */
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();

	// Error messages
	private static final String CONNECTION_INFO_ERROR_MSG = "Core failed to return conncetion info!";
	private static final String CONNECTION_INFO_HOST_ERROR_MSG = "Core failed to return the host websocket url!";
	private static final String INVALID_HOST_URL_ERROR_MSG = "Core returned an invalid host websocket url!";
	private static final String NODE_FAILED_TO_START_ERROR_MSG = "Core failed to start!";
	private static final String NODE_START_CANCELATION_ERROR_MSG = "Core start canceled!";
	private static final String HOST_WS_CONNECTION_ERROR_MSG = "Host failed to connect to core websocket!";

	private final AIHostLS hostInstance;
	private static Browser browserInstance;
	private AIConnectionInfo connectionInfo;
	private static Consumer<DVTSplashInfo.State> coreStateListener;
	private static AIIncrementalBuildListener buildListener;
	/**
	 * Reassigned by onCoreRestart, so a caller that kept an earlier future still sees the old
	 * instance.
	 */
	private static volatile CompletableFuture<AIManager> aiManagerFuture = CompletableFuture.supplyAsync(() -> new AIManager(),
			executor);

	private AIManager() {
		hostInstance = new AIHostLS();

		try {
			// Start the NodeJS runtime with the core lib; on core restart a new
			// AIManager is created
			AINodeJSConfiguration.getInstance().setCoreRestartCallback(() -> onCoreRestart());
			NodeJSManager.INSTANCE.start(AINodeJSConfiguration.getInstance());

			// Wait for the core to send a response with the 'connection info'
			connectionInfo = AINodeJSConfiguration.getInstance().getConnectionInfo().get();
			if (connectionInfo == null) {
				DVTLogger.INSTANCE.logError(CONNECTION_INFO_ERROR_MSG);
				// On this and every other failure the future completes exceptionally
				throw new IllegalStateException(CONNECTION_INFO_ERROR_MSG);
			}

			if (connectionInfo.hostWsUrl == null) {
				DVTLogger.INSTANCE.logError(CONNECTION_INFO_HOST_ERROR_MSG);
				throw new IllegalStateException(CONNECTION_INFO_HOST_ERROR_MSG);
			}

			// Custom connect process (cannot call RPC API's before this point)
			connectHostToCore();

			// Point an existing browser instance to the new server URL
			if (browserInstance != null && !browserInstance.isDisposed()) {
				// This runs on the executor thread, so the browser must be updated through the
				// display thread.
				PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
					browserInstance.setUrl(getServerUrl());
					AIConsole.MAIN.logDebug("Browser URL changed to: " + getServerUrl());
				});
			}

			AIConsole.MAIN.logDebug("AI Assistant initialized succesfully");
		} catch (InterruptedException e) {
			DVTLogger.INSTANCE.logError(HOST_WS_CONNECTION_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			throw new CompletionException(e);
		} catch (ExecutionException e) {
			DVTLogger.INSTANCE.logError(NODE_FAILED_TO_START_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			throw new CompletionException(e);
		} catch (CancellationException e) {
			DVTLogger.INSTANCE.logInfo(NODE_START_CANCELATION_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			throw new CompletionException(e);
		} catch (URISyntaxException e) {
			DVTLogger.INSTANCE.logError(INVALID_HOST_URL_ERROR_MSG);
			DVTLogger.INSTANCE.logError(e);
			throw new CompletionException(e);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			throw new CompletionException(e);
		}

		// Register listeners, in place of those of the instance before a core restart
		DVTSplashInfo.INSTANCE.removeCoreStateListener(coreStateListener);
		coreStateListener = (state) -> {
			try {
				hostInstance.getCore().updateCoreLicenseState(new UpdateCoreLicenseStateParams(state.name()));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		};
		DVTSplashInfo.INSTANCE.addCoreStateListener(coreStateListener);
		BuildEventManager.getInstance().unregisterListener(buildListener);
		buildListener = new AIIncrementalBuildListener();
		BuildEventManager.getInstance().registerListener(buildListener);
	}

	private void connectHostToCore() throws URISyntaxException, InterruptedException {
		// Initialize the new ws client
		AIWebSocketClient coreHostWs = new AIWebSocketClient(connectionInfo.hostWsUrl);
		WSLauncherBuilder<ICore> builder = new WSLauncherBuilder<>();
		Launcher.Builder<ICore> launcherBuilder = builder.setWebSocket(coreHostWs).setLocalService(hostInstance)
				.setRemoteInterface(ICore.class).configureGson(GsonManager.INSTANCE::configureGson);

		// Create the launcher and remote proxy
		Launcher<ICore> launcher = launcherBuilder.create();

		// The socket is connected before the proxy is handed to the host, so RPC calls are never
		// made before the connection is open.
		if (!coreHostWs.connectBlocking()) {
			throw new IllegalStateException(HOST_WS_CONNECTION_ERROR_MSG);
		}

		hostInstance.setCore(launcher.getRemoteProxy());
	}

	/**
	 * AIManager instance getter.
	 * 
	 * This is an async operation since the AI initialization process can take a
	 * while (starting the core and connecting to its websocket).
	 * 
	 * @return The AIManager singleton instance wrapped in a future
	 */
	public static CompletableFuture<AIManager> getInstance() {
		return aiManagerFuture;
	}

	/**
	 * Invoked from AINodeJSConfiguration.onKilled after it has replaced its connection info
	 * future. The new instance waits on that fresh future.
	 */
	private static void onCoreRestart() {
		aiManagerFuture = CompletableFuture.supplyAsync(() -> new AIManager(), executor);
	}

	/**
	 * Returns the host instance.
	 * 
	 * @return The {@link AIHostLS} instance
	 */
	public AIHostLS getHost() {
		return hostInstance;
	}

	/**
	 * Returns the server URL for the chat server that the AI Browser must
	 * connect to.
	 * 
	 * @return The URL to the chat server returned by the AI Core
	 */
	public String getServerUrl() {
		return connectionInfo.chatUrl;
	}

	/**
	 * Initializes and returns the {@link Browser} instance.
	 * 
	 * @return A lazy initialized instance of {@link Browser}
	 */
	public Browser getBrowser() {
		if (browserInstance == null || browserInstance.isDisposed()) {
			// syncExec so the browser exists before it is returned. A call from a non-UI thread
			// blocks until the display thread runs this.
			PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
				browserInstance = BrowserUtils.INSTANCE.initializeBrowser();
				browserInstance.setUrl(getServerUrl());
				AIConsole.MAIN.logDebug("Browser URL changed to: " + getServerUrl());
			});
		}
		return browserInstance;
	}
}
