// Stand-in for the host IDE's class ro.evvono.dvt.test.ObjectionManager.
package ro.evvono.dvt.test;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objections that tests raise and wait on until the code under test clears them.
 */
public class ObjectionManager {
	private static final ObjectionManager instance = new ObjectionManager();

	private final Set<Objection> raised = ConcurrentHashMap.newKeySet();

	public static ObjectionManager getInstance() {
		return instance;
	}

	public void raise(Objection objection) {
		raised.add(objection);
	}

	public void clear(Objection objection) {
		raised.remove(objection);
	}

	public boolean isRaised(Objection objection) {
		return raised.contains(objection);
	}
}
