/*
 * Label of the action button that was pressed, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class LogWithActionsResponse {

	@SerializedName("pressedButton")
	public String pressedButton;

	public LogWithActionsResponse(String pressedButton) {
		this.pressedButton = pressedButton;
	}

}
