/*
 * Command handler that only delegates to EditorManager.interconnectRTLBasedOnSpec; the event is
 * unused and null is returned.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.EditorManager;

public class InterconnectRTLBasedOnSpec extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		EditorManager.INSTANCE.interconnectRTLBasedOnSpec();
		return null;
	}

}
