package ro.evvono.dvt.ai;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The assistant's consoles in the Console view. Each is created and registered on first use; any
 * thread may write to them.
 */
public enum AIConsole {
	MAIN("DVT AI Assistant"),
	TOOLS("DVT AI Tools");

	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm:ss.SSS");

	private final String name;
	private MessageConsoleStream stream;

	private AIConsole(String name) {
		this.name = name;
	}

	private synchronized MessageConsoleStream getStream() {
		if (stream == null) {
			MessageConsole console = new MessageConsole(name, null);
			ConsolePlugin.getDefault().getConsoleManager().addConsoles(new IConsole[] { console });
			stream = console.newMessageStream();
		}
		return stream;
	}

	public void logDebug(String message) {
		log("DEBUG", message);
	}

	public void logInfo(String message) {
		log("INFO", message);
	}

	public void logWarning(String message) {
		log("WARNING", message);
	}

	public void logError(String message) {
		log("ERROR", message);
	}

	private void log(String level, String message) {
		String line = LocalTime.now().format(TIME_FORMAT) + " [" + level + "] " + message;
		try {
			getStream().println(line);
		} catch (Exception e) {
			// No console outside a running workbench (e.g. headless runs)
			System.err.println(name + ": " + line);
		}
	}
}
