package ro.evvono.dvt.ai;

import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ai.model.responses.InsertCommitMessageResponse;

public enum GitManager {
	INSTANCE;

	public InsertCommitMessageResponse insertCommitMessage(BooleanSupplier isCanceled, String commitMessage) {
		throw new UnsupportedOperationException();
	}
}
