/*
 * Answer to tool preparation: the tool's display name and the confirmation message to show, both
 * set in the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class PrepareInvokeToolResponse {

	@SerializedName("displayName")
	private String displayName;

	@SerializedName("confirmationMessage")
	private String confirmationMessage;

	public PrepareInvokeToolResponse(String displayName, String confirmationMessage) {
		this.displayName = displayName;
		this.confirmationMessage = confirmationMessage;
	}

}
