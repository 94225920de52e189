package ro.evvono.dvt.ai;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * UI state reported by the core. Values may be updated from any thread; listeners are told of
 * every update, in order, on the UI thread.
 */
public enum BooleanContextClauses {
	/**
	 * The chat page is the core's start page.
	 */
	IS_CONVERSATION_DISPLAYED(true),
	/**
	 * Off until the core reports an accepted acknowledgment.
	 */
	IS_AI_ENABLED(false);

	private final AtomicBoolean value;
	private final List<ContextChangeListener<Boolean>> listeners = new CopyOnWriteArrayList<>();

	private BooleanContextClauses(boolean initialValue) {
		value = new AtomicBoolean(initialValue);
	}

	public Boolean getValue() {
		return value.get();
	}

	public void updateValue(boolean newValue) {
		Boolean oldValue = value.getAndSet(newValue);
		Runnable notifier = () -> {
			for (ContextChangeListener<Boolean> listener : listeners) {
				try {
					listener.contextChanged(oldValue, newValue);
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		};

		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
		if (display == null || display.isDisposed()) {
			notifier.run();
		} else {
			// Always queued, even from the UI thread, so listeners see updates in the order they were made.
			display.asyncExec(notifier);
		}
	}

	public void addContextChangeListener(ContextChangeListener<Boolean> listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	public void removeContextChangeListener(ContextChangeListener<Boolean> listener) {
		listeners.remove(listener);
	}
}
