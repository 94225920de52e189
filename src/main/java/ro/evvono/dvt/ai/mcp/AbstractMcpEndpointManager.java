/*
 * Runs a local JSON-RPC endpoint that MCP connector processes reach over TCP. start does all setup
 * on a daemon thread: it cleans old logs and registries, picks a bind address and port, and
 * publishes a registry record describing this host. It then schedules periodic registry rewrites
 * and status writes and blocks accepting sockets. Each accepted socket goes to a shared pool,
 * where handleConnection runs a ready/busy handshake, reads the connector's pid and serves
 * JSON-RPC until the stream ends. Subclasses supply platform details through the abstract hooks;
 * isBusy and connectionsMap are shared by connection threads and the status writer.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.ToNumberPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.lsp4j.jsonrpc.Launcher;

import ro.evvono.dvt.utils.DVTUtilsCommon;

public abstract class AbstractMcpEndpointManager {
	
	private static final String DISABLE_MCP = "DVT_MCP_SERVER_DISABLE";
	private static final String LOCAL_ENDPOINT = "DVT_MCP_SERVER_LOCAL_ENDPOINT";
	private static final String PORT_START_RANGE = "DVT_MCP_SERVER_PORT_START";
	private static final String PORT_END_RANGE = "DVT_MCP_SERVER_PORT_END";
	
	public static final int REWRITE_REGISTRY_STATUS_INTERVAL = 5;
	private static final int REWRITE_REGISTRY_INTERVAL = 1;
	
	private static final ThreadPoolExecutor CONNECTIONS_EXECUTOR;
	
	private static final int NOF_THREADS = 4;
	private static final long THREADS_TIMEOUT_MIN = 4;
	
	private static final ScheduledExecutorService REGISTRY_WATCHER_SCHEDULER;
	
	private final AtomicBoolean isBusy;
	private volatile boolean isRunning;
	
	private String id;
	private final Map<Integer, Launcher<IMcpConnector>> connectionsMap;
	protected McpRegistry mcpRegistry;
	protected McpEndpointType mcpEndpointType;
	
	
	static {
		// The pool has four fixed threads and an unbounded queue, and each handler blocks for the
		// life of its connection, so a fifth simultaneous connection waits in the queue until one
		// closes; idle threads exit after four minutes.
		CONNECTIONS_EXECUTOR = new ThreadPoolExecutor(NOF_THREADS, NOF_THREADS, THREADS_TIMEOUT_MIN, TimeUnit.MINUTES, new LinkedBlockingQueue<>());
		CONNECTIONS_EXECUTOR.allowCoreThreadTimeOut(true);
		
		// One thread runs both periodic registry tasks, so a slow write delays the other task.
		REGISTRY_WATCHER_SCHEDULER = Executors.newScheduledThreadPool(1);
	}
	
	public AbstractMcpEndpointManager() {
		isBusy = new AtomicBoolean(false);
		connectionsMap = new ConcurrentHashMap<>();
	}
	
	public void start(McpEndpointType type) {
		Thread mcpEndpointThread = new Thread(() -> {
			
			if (isRunning) {
				return;
			}
			
			// Only a value equal to true, ignoring case, disables the endpoint; an unset variable
			// or any other value leaves it on.
			if (Boolean.parseBoolean(System.getenv(DISABLE_MCP))) {
				return;
			}
			
			mcpEndpointType = type;
			
			isRunning = true;
			
			// Clean old logs and registries
			McpEndpointLogger.INSTANCE.cleanRegistries();
			
			McpEndpointLogger.INSTANCE.cleanLogs();
			

			String id = getId();
			McpEndpointLogger.INSTANCE.setup(id);
			
			InetAddress bindAddress = findBindAddress();
			if (bindAddress == null) {
				return;
			}
			
			int port = findPort(bindAddress);
			
			
			// RuntimeMXBean names usually read pid@host; for example, 1234@hostA gives pid 1234
			// and host hostA, and any other shape aborts startup.
			String[] pidAndHost = ManagementFactory.getRuntimeMXBean().getName().split("@");
			if (pidAndHost.length != 2) {
				McpEndpointLogger.INSTANCE.log("Failed to retrieve host and pid!");
				return;
			}
			
			// The backlog allows one pending connection. When findPort returned 0 the system picks
			// a free port, which is why the registry records getLocalPort rather than port.
			try (ServerSocket sSocket = new ServerSocket(port, 1, bindAddress)) {
				mcpRegistry = McpRegistry.builder()
										.host(pidAndHost[1])
										.id(id) 
										.port(sSocket.getLocalPort())
										.hostPid(Integer.parseInt(pidAndHost[0]))
										.hostPlatform(getHostPlatform())
										.projectPaths(getProjectsPaths())
										.version(getVersion())
										.build();
				
				McpEndpointLogger.INSTANCE.writeRegistry(mcpRegistry);
				
				registerProjectChangeListener();
				
				// Periodically write the registry status and rewrite the registry file if it is missing
				watchRegistryAndStatus();
				
				acceptConnections(sSocket);
			} catch (Exception e) {
				McpEndpointLogger.INSTANCE.log("Unexpected error while starting MCP Endpoint!", e);
			}
		}, "MCP Endpoint");
		mcpEndpointThread.setDaemon(true);
		mcpEndpointThread.start();
	}
	
	public Launcher<IMcpConnector> getConnection(int connectorPid) {
		return connectionsMap.get(connectorPid);
	}
	
	private void watchRegistryAndStatus() {
		// Both tasks start immediately: a removed registry file is restored within about a second,
		// and a snapshot of the busy flag, connected pids and project state is written every five
		// seconds.
		REGISTRY_WATCHER_SCHEDULER.scheduleAtFixedRate(() -> {
			McpEndpointLogger.INSTANCE.writeRegistryIfMissing(mcpRegistry);
		}, 0, REWRITE_REGISTRY_INTERVAL, TimeUnit.SECONDS);
		
		REGISTRY_WATCHER_SCHEDULER.scheduleAtFixedRate(() -> {
			McpRegistryStatus registryStatus = 
					new McpRegistryStatus(Instant.now().getEpochSecond(), isBusy.get(), connectionsMap.keySet(), getProjectState());
			McpEndpointLogger.INSTANCE.writeRegistryStatus(registryStatus);
		}, 0, REWRITE_REGISTRY_STATUS_INTERVAL, TimeUnit.SECONDS);
	}
	
	private void acceptConnections(ServerSocket sSocket) throws IOException {
		// The flags are rechecked only after each accept returns, since accept blocks until a
		// connector arrives.
		while (isRunning && isPlatformRunnning()) {
			final Socket socket = sSocket.accept();
			
			CONNECTIONS_EXECUTOR.submit(() -> {
				handleConnection(socket);
			});
		}
	}
	
	protected void handleConnection(Socket socket) {
		Integer connectorPid = null;
		boolean isReady = false;
		
		try (InputStream in = socket.getInputStream();
				OutputStream out = socket.getOutputStream();
				PrintStream printStream = new PrintStream(out);
				
				Scanner scanner = new Scanner(in)) {
			
			// Non-IDE endpoints serve one connector at a time by claiming isBusy atomically; an
			// IDE endpoint skips the claim and accepts every connector.
			if (!McpEndpointType.IDE.equals(mcpEndpointType) && !isBusy.compareAndSet(false, true)) {
				printStream.println("busy");
				printStream.flush();
				McpEndpointLogger.INSTANCE.log("MCP Connector tried to connect but DVT MCP Endpoint is busy.");
			} else {
				isReady = true;
				printStream.println("ready");
				printStream.flush();
				
				// After ready, the peer must send its pid as one line. End of stream or a
				// non-numeric line throws and is logged, leaving connectorPid null.
				String connectorPidLine = scanner.nextLine();
				
				// The connector answers with its pid
				connectorPid = Integer.parseInt(connectorPidLine);
				
				Launcher<IMcpConnector> launcher = new Launcher.Builder<IMcpConnector>()
						.setLocalService(McpEndpoint.INSTANCE)
						.setRemoteInterface(IMcpConnector.class)
						.configureGson(gsonBuilder -> {
							// Untyped JSON numbers become Long when integral and Double otherwise,
							// instead of always Double.
							gsonBuilder.setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
							gsonBuilder.setNumberToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE);
						})
						.setInput(in)
						.setOutput(out)
						.validateMessages(false)
						.create();
				
				if (connectorPid != null) {
					McpEndpointLogger.INSTANCE.log(String.format("MCP Connector with pid: %d connected.", connectorPid));
					// A second connector reporting the same pid replaces the first entry, and
					// whichever disconnects first removes it.
					connectionsMap.put(connectorPid, launcher);
				}
				
				// This blocks the pool thread until the JSON-RPC stream ends, so the finally block
				// runs at the real disconnect.
				launcher.startListening().get();
			}
		} catch (Exception e) {
			McpEndpointLogger.INSTANCE.log("Unexpected error while creating JsonRPC socket for MCP Endpoint!", e);
		} finally {
			// Only a handler that got past the busy check releases isBusy, so a rejected connector
			// cannot clear the claim held by the active one.
			if (isReady) {
				isBusy.set(false);
			}
			if (connectorPid != null) {
				connectionsMap.remove(connectorPid);
				McpEndpointLogger.INSTANCE.log(String.format("MCP Connector with pid: %d disconnected.", connectorPid));
			}
			
			try {
				socket.close();
			} catch (IOException e) {
				McpEndpointLogger.INSTANCE.log("Failed to close connection socket!", e);
			}
		}
	}
	
	protected InetAddress findBindAddress() {
		// Loopback unless the switch is set to false: the endpoint takes calls from whoever reaches it
		boolean isEndpointLocal = !"false".equalsIgnoreCase(System.getenv(LOCAL_ENDPOINT));
		
		InetAddress bindAddress = null;
		try {
			bindAddress = isEndpointLocal ? InetAddress.getLoopbackAddress() : InetAddress.getByAddress(new byte[4]);
		} catch (Exception e) {
			McpEndpointLogger.INSTANCE.log("Failed to find address to bind!", e);
		}
		
		return bindAddress;
	}
	
	protected int findPort(InetAddress bindAddress) {
		int portStartRange = 0;
		int portEndRange = 0;
		
		try {
			String portStartString = System.getenv(PORT_START_RANGE);
			if (portStartString != null && !portStartString.isEmpty()) {
				portStartRange = Integer.parseInt(portStartString);
			}
			
			String portEndString = System.getenv(PORT_END_RANGE);
			if (portEndString != null && !portEndString.isEmpty()) {
				portEndRange = Integer.parseInt(portEndString);
			}
		} catch (Exception e) {
			McpEndpointLogger.INSTANCE.log("Failed to find valid port in range DVT_MCP_SERVER_PORT_START - DVT_MCP_SERVER_PORT_END !", e);
		}
		
		// In case of invalid port range or other errors a random port will be used
		int port = 0;
		// Both variables must parse to non-zero values; for example, 9000 and 9010 search that
		// range. If either is missing or a parse fails, 0 is returned and the bind chooses any
		// free port.
		if (portStartRange != 0 && portEndRange != 0) {
			port = DVTUtilsCommon.INSTANCE.getFirstAvailablePortInRange(portStartRange, portEndRange, bindAddress);
		}
		return port;
	}
	
	protected String getId() {
		if (id == null) {
			// The id is created once and cached, so every later call, including the logger setup
			// in start, reuses the same timestamp-based id.
			id = LocalDateTime.now().format(McpEndpointLogger.DATE_FORMATER) + ".mcp.ide";
		}
		return id;
	}
	
	protected abstract boolean isPlatformRunnning();
	protected abstract Set<String> getProjectsPaths();
	protected abstract Map<String, String> getProjectState();
	protected abstract String getHostPlatform();
	protected abstract String getVersion();
	protected abstract void registerProjectChangeListener();
}
