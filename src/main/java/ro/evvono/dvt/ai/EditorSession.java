package ro.evvono.dvt.ai;

import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;

public class EditorSession {

	public GetActiveEditorInfoResponse getActiveEditorInfo() {
		throw new UnsupportedOperationException();
	}
}
