package ro.evvono.dvt.ai;

import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.ShowHostSessionParams;

public enum EditorManager {
	INSTANCE;

	public boolean startEditorSession(ShowHostSessionParams params) {
		throw new UnsupportedOperationException();
	}

	public void assistantMessageStart(AssistantMessageStartParams params) {
		throw new UnsupportedOperationException();
	}

	public void assistantMessageStream(AssistantMessageStreamParams params) {
		throw new UnsupportedOperationException();
	}

	public void assistantMessageStop(AssistantMessageStopParams params) {
		throw new UnsupportedOperationException();
	}

	public EditorSession getEditorSession(long sessionId) {
		throw new UnsupportedOperationException();
	}

	public void describeSelectedAssertion() {
		throw new UnsupportedOperationException();
	}

	public void interconnectRTLBasedOnSpec() {
		throw new UnsupportedOperationException();
	}
}
