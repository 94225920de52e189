package ro.evvono.dvt.ai;

import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;

public enum CodeActionExecutor {
	INSTANCE;

	public void executeCodeAction(ExecuteCodeActionHostParams params) {
		throw new UnsupportedOperationException();
	}
}
