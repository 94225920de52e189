package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

public class AIExceptionData {

	@SerializedName("kind")
	private String kind;

	@SerializedName("message")
	private String message;

	/**
	 * 1 for a prompt snippet or symbol that could not be expanded, which the core may report as a
	 * warning instead of failing the request; 0 otherwise.
	 */
	@SerializedName("severity")
	private int severity;

	public AIExceptionData(String kind, String message, int severity) {
		this.kind = kind;
		this.message = message;
		this.severity = severity;
	}

	public String getMessage() {
		return message;
	}

}
