/*
 * Stop request for an assistant message, adding a target string serialized as "target".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageStopParams extends AssistantMessageParams {
	@SerializedName("target")
	public String sessionTarget;
}
