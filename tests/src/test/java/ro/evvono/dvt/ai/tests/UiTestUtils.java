package ro.evvono.dvt.ai.tests;

import org.eclipse.swt.widgets.Display;

public final class UiTestUtils {

	private UiTestUtils() {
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
