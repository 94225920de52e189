package ro.evvono.dvt.ai;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.params.OpenFileParams;
import ro.evvono.dvt.node.NodeJSConfiguration;
import ro.evvono.dvt.node.NodeJSManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.floatingwidgets.FReportIssueNotification;
import ro.evvono.dvt.utils.JarUtils;

/**
 * Node runtime setup for the AI core. The core reports its connection details on stdout, and this
 * class turns them into a future that AIManager waits on.
 */
public class AINodeJSConfiguration extends NodeJSConfiguration {

	public static final String NODE_RUNTIME_ID = "AINodeRuntime";
	private static final String NODE_STATUS_INDENTIFIER = "NODE_SERVER_STATUS:";
	private static final String NODE_EXITED_ERROR_MSG = "AI Assistant failed to start NodeJS Core Runtime.\nAttempting restart...";
	private static final String NODE_EXITED_ERROR_MSG_FINAL = "AI Assistant setup failed.\nPossible causes:\n- GLIBC < 2.28\n- GLIBCXX < 4.4.21";

	private static final String NODE_SOURCE_MAP_ARG = "--enable-source-maps";
	private static final String NODE_DEGUGGER_ARG = "--inspect=127.0.0.1:9229";
	private static final String LOG_FILE_PREFIX = "dvt.ai.node.";
	private static final String LOG_FILE_EXTENSION = ".log";

	// Notification strings
	private static final String OPEN_LOG_FILE_BUTTON_NAME = "Open log file";
	private static final String REPORT_ISSUE_BUTTON_NAME = "Report issue";

	private static final int MAX_NOF_RETRIES = 5;
	/**
	 * 10 * 60 * 1000 = 600000 ms, which is ten minutes.
	 */
	private static final int NODE_EXITED_NOTIFICATION_TIMEOUT_MILISECONDS = 10 * 60 * 1000;
	private static final String DVT_AI_NODE_OPTIONS_VAR = "DVT_AI_NODE_OPTIONS";
	/**
	 * Splits on runs of spaces only, so "--a  --b" yields two arguments. Tabs do not split.
	 */
	private static final Pattern ADDITIONAL_ARGS_SPLIT_PATTERN = Pattern.compile(" +");

	// Singleton boilerplate
	private static AINodeJSConfiguration instance;

	public static synchronized AINodeJSConfiguration getInstance() {
		if (instance == null) {
			instance = new AINodeJSConfiguration();
		}
		return instance;
	}

	// The CompletableFuture will be fulfilled once the connection info has been
	// received from the core
	private CompletableFuture<AIConnectionInfo> connectionInfo = new CompletableFuture<>();
	// A callback to notify the AIManager of the Node runtime restart
	private Runnable coreRestartCallback;

	// Dedicated Gson instance used to parse the connection info
	private final Gson gson = new Gson();

	private AINodeJSConfiguration() {
		super(NODE_RUNTIME_ID);
	}

	public CompletableFuture<AIConnectionInfo> getConnectionInfo() {
		return connectionInfo;
	}

	public void setCoreRestartCallback(Runnable coreRestartCallback) {
		this.coreRestartCallback = coreRestartCallback;
	}

	@Override
	protected List<String> getArguments() {
		List<String> arguments = new ArrayList<>();

		if (DVTLogger.INSTANCE.isDebugMode()) {
			// These additional arguments (debugger and source maps) should only
			// be added when debugging
			arguments.add(NODE_SOURCE_MAP_ARG);
			arguments.add(NODE_DEGUGGER_ARG);
		}
		String additionalNodeArgs = System.getenv(DVT_AI_NODE_OPTIONS_VAR);
		if (additionalNodeArgs != null && !additionalNodeArgs.isEmpty()) {
			// Trimming first keeps a leading space from producing an empty first argument. These
			// options come before the script path, so node reads them as its own options rather
			// than passing them to the script.
			arguments.addAll(Arrays.asList(ADDITIONAL_ARGS_SPLIT_PATTERN.split(additionalNodeArgs.trim())));
		}
		File resourcesDirectory = JarUtils.getDirectory("resources" + File.separator + "ai", this.getClass(), false);
		// Script path first, then the chat directory as the script's argument. This order is the
		// command line the core receives.
		arguments.add(resourcesDirectory.toPath().resolve("core").resolve("core.js").toString());
		arguments.add(resourcesDirectory.toPath().resolve("chat").toString());

		return arguments;
	}

	@Override
	protected String getLogFilePath() {
		// The millisecond timestamp gives each start its own log file in the temp directory.
		return System.getProperty("java.io.tmpdir") + File.separator + LOG_FILE_PREFIX
				+ System.currentTimeMillis() + LOG_FILE_EXTENSION;
	}

	protected int getMaxNoOfRestartRetries() {
		return AINodeJSConfiguration.MAX_NOF_RETRIES;
	}

	protected void afterStart() {
		AIConsole.MAIN.logDebug("Core runtime started");
	}

	@Override
	protected void processOutputLine(String line) {
		if (line.startsWith(NODE_STATUS_INDENTIFIER)) {
			// Will complete the connection info which will start the AI
			// initialization process
			String connectionInfoJson = line.substring(NODE_STATUS_INDENTIFIER.length());
			AIConsole.MAIN.logDebug("Core connection info succesfully retrieved:");
			AIConsole.MAIN.logDebug(connectionInfoJson);
			// Only the first status line takes effect, because complete() is ignored on an already
			// completed future. A JSON body that parses to null makes AIManager log the connection
			// info error.
			connectionInfo.complete(gson.fromJson(connectionInfoJson, AIConnectionInfo.class));
		}
	}
	
	@Override
	protected boolean shouldSkipLogLine(String line) {
		// Status lines carry the connection info and are kept out of the log file.
		return line.startsWith(NODE_STATUS_INDENTIFIER);
	}

	/**
	 * Will prepare for a restart of the node js server
	 */
	@Override
	protected boolean onKilled() {
		try {
			// Create a new CompletableFuture since this one was completed in case
			// of an error
			connectionInfo = new CompletableFuture<>();
			if (coreRestartCallback != null) {
				coreRestartCallback.run();
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return true;
	}

	@Override
	protected void onException(Exception e) {
		// If there is an exception then we should signal the AIManager that there
		// will be no response from the core process
		connectionInfo.completeExceptionally(e);
	}

	@Override
	protected void logRetry() {
		AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, NODE_EXITED_ERROR_MSG, LogSeverity.ERROR, null);
	}

	@Override
	protected void logFailAndNotify() {
		// Create an action list for the buttons
		List<String> openLogFileActions = new ArrayList<>(List.of(OPEN_LOG_FILE_BUTTON_NAME, REPORT_ISSUE_BUTTON_NAME));

		// Open a notification with a specific error message and button actions
		try {
			CompletableFuture<String> buttonNameFuture = AIUtils.getInstance().writeToAiConsoleWithActionsAsync(
					LogTarget.AI_CONSOLE, NODE_EXITED_ERROR_MSG_FINAL, LogSeverity.ERROR, NODE_EXITED_ERROR_MSG_FINAL,
					openLogFileActions, AINodeJSConfiguration.NODE_EXITED_NOTIFICATION_TIMEOUT_MILISECONDS);

			buttonNameFuture.thenAccept(buttonName -> {
				// Any other button name falls through with no action.
				switch (buttonName) {
				case OPEN_LOG_FILE_BUTTON_NAME:
					// If the user selects "Open log file" we want to open a file
					IAIHostContributor aiHostContributor = AIHostContributorManager.INSTANCE.getAiHostContributor();
					File file = NodeJSManager.INSTANCE.getAndFlushLogFile(aiHostContributor.getNodeRuntimeId());
					OpenFileParams openParams = new OpenFileParams();
					openParams.filePath = file.getPath();
					openParams.lineNumber = 1;
					AIHostAPI.INSTANCE.openFile(null, openParams);
					break;
				case REPORT_ISSUE_BUTTON_NAME:
					// If the user selects "Report issue" we run the report issue command
					try {
						FReportIssueNotification.executeReportIssueCommand();
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
					break;
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
