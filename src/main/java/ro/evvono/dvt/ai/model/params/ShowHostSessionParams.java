/*
 * Request to show a host session, giving the session id, a type string and a host target.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowHostSessionParams {

	@SerializedName("sessionId")
	public long sessionId;
	@SerializedName("type")
	public String type;
	@SerializedName("hostTarget")
	public String hostTarget;

}
