/*
 * Base Gson payload naming an assistant message by session id and slot id; the stop and stream
 * payloads extend it.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageParams {
	@SerializedName("sessionId")
	public long sessionId;
	@SerializedName("slotId")
	public long slotId;

	public AssistantMessageParams() {

	}

	/**
	 * Arguments come slot id first, then session id, the reverse of the field order.
	 */
	public AssistantMessageParams(long slotId, long sessionId) {
		this.slotId = slotId;
		this.sessionId = sessionId;
	}

}
