/*
 * Message to show with a progress indicator.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class StartProgressIndicatorParams {

	@SerializedName("message")
	public String message;

}
