/*
 * Wraps a single command string, given only through the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ExecuteCommandParams {

	@SerializedName("command")
	private String command;

	public ExecuteCommandParams(String command) {
		this.command = command;
	}
}
