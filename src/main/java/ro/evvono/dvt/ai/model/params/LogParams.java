/*
 * A log request: the message, its severity, where it goes, and a popup string.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;

public class LogParams {

	@SerializedName("target")
	public LogTarget target;

	@SerializedName("message")
	public String message;

	@SerializedName("severity")
	public LogSeverity severity;

	@SerializedName("popup")
	public String popup;

}
