// Stand-in for the host IDE's class ro.evvono.dvt.node.NodeJSManager.
package ro.evvono.dvt.node;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Runs node (found on PATH) for a configuration, feeds its stdout lines to the configuration,
 * logs its output, and restarts it when it exits, up to the configuration's retry count.
 */
public enum NodeJSManager {
	INSTANCE;

	private final Map<String, NodeRuntime> runtimes = new ConcurrentHashMap<>();

	private static class NodeRuntime {
		final NodeJSConfiguration conf;
		volatile Process process;
		volatile Writer log;
		volatile File logFile;
		volatile boolean stopped;
		int retries;

		NodeRuntime(NodeJSConfiguration conf) {
			this.conf = conf;
		}
	}

	/**
	 * Does nothing while the runtime of that id is running, restarting or has given up: this
	 * manager does the restarts, and the configuration's onKilled may call start again.
	 */
	public synchronized void start(NodeJSConfiguration conf) {
		NodeRuntime existing = runtimes.get(conf.getRuntimeId());
		if (existing != null && !existing.stopped) {
			return;
		}
		NodeRuntime runtime = new NodeRuntime(conf);
		runtimes.put(conf.getRuntimeId(), runtime);
		Thread thread = new Thread(() -> run(runtime), "NodeJS " + conf.getRuntimeId());
		thread.setDaemon(true);
		thread.start();
	}

	public File getAndFlushLogFile(String runtimeId) {
		NodeRuntime runtime = runtimes.get(runtimeId);
		if (runtime == null) {
			return null;
		}
		synchronized (runtime) {
			if (runtime.log != null) {
				try {
					runtime.log.flush();
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		}
		return runtime.logFile;
	}

	public synchronized void stop(String runtimeId) {
		NodeRuntime runtime = runtimes.remove(runtimeId);
		if (runtime != null) {
			stop(runtime);
		}
	}

	public void stopAll() {
		new ArrayList<>(runtimes.keySet()).forEach(this::stop);
	}

	private void stop(NodeRuntime runtime) {
		runtime.stopped = true;
		Process process = runtime.process;
		if (process != null) {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
	}

	private void run(NodeRuntime runtime) {
		NodeJSConfiguration conf = runtime.conf;
		while (!runtime.stopped) {
			try {
				List<String> command = new ArrayList<>();
				command.add("node");
				command.addAll(conf.getArguments());
				String logPath = conf.getLogFilePath();
				synchronized (runtime) {
					runtime.logFile = logPath == null ? null : new File(logPath);
					runtime.log = logPath == null ? null : new FileWriter(logPath, StandardCharsets.UTF_8);
				}
				runtime.process = new ProcessBuilder(command).start();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				conf.onException(e);
				return;
			}
			conf.afterStart();
			Thread stderr = new Thread(() -> pump(runtime, runtime.process.getErrorStream(), false), "NodeJS stderr");
			stderr.setDaemon(true);
			stderr.start();
			pump(runtime, runtime.process.getInputStream(), true);
			try {
				runtime.process.waitFor();
				stderr.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			synchronized (runtime) {
				try {
					if (runtime.log != null) {
						runtime.log.close();
						runtime.log = null;
					}
				} catch (IOException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
			if (runtime.stopped) {
				return;
			}
			// An exit that nobody asked for is a failed run, reported before the restart.
			conf.onException(new IOException("node exited with code " + runtime.process.exitValue()));
			if (!conf.onKilled()) {
				return;
			}
			if (runtime.retries >= conf.getMaxNoOfRestartRetries()) {
				conf.logFailAndNotify();
				return;
			}
			runtime.retries++;
			conf.logRetry();
		}
	}

	private void pump(NodeRuntime runtime, InputStream stream, boolean stdout) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (stdout) {
					try {
						runtime.conf.processOutputLine(line);
					} catch (Exception e) {
						DVTLogger.INSTANCE.logError(e);
					}
				}
				if (stdout && runtime.conf.shouldSkipLogLine(line)) {
					continue;
				}
				synchronized (runtime) {
					if (runtime.log != null) {
						runtime.log.write(line + System.lineSeparator());
					}
				}
			}
		} catch (IOException e) {
			// The stream closes when the process is destroyed.
		}
	}
}
