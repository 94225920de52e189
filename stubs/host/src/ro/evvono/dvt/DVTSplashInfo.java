// Stand-in for the host IDE's class ro.evvono.dvt.DVTSplashInfo.
package ro.evvono.dvt;

import java.util.function.Consumer;

/**
 * Licence server stand-in: it always refuses, so the state is always a check-out error. Nothing
 * (setting, property, date) changes it.
 */
public enum DVTSplashInfo {
	INSTANCE;

	public static enum State {
		LICENSE_NOT_SET, QUEUED, TIMEOUT, ERROR
	}

	public State computeGlobalState() {
		return State.ERROR;
	}

	public void addCoreStateListener(Consumer<State> listener) {
		listener.accept(computeGlobalState());
	}

	/** Keeps no listeners, since the state never changes: nothing to remove. */
	public void removeCoreStateListener(Consumer<State> listener) {
	}
}
