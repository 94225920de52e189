/*
 * Gson maps the host WebSocket URL and the chat URL here.
 */
package ro.evvono.dvt.ai;

import com.google.gson.annotations.SerializedName;

public class AIConnectionInfo {

	@SerializedName("hostWsUrl")
	public String hostWsUrl;

	@SerializedName("chatUrl")
	public String chatUrl;
}
