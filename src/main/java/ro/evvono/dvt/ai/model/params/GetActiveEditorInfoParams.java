/*
 * Asks for the active editor's info for a numeric session id.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetActiveEditorInfoParams {

	@SerializedName("sessionId")
	public long sessionId;

}
