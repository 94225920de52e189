package ro.evvono.dvt.ai.model;

public enum WaitForIncrementalResult {
	SUCCESS,
	CANCELLED,
	TIMEOUT,
	INTERNAL_ERROR
}
