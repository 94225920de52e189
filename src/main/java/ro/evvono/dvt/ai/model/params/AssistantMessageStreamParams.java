/*
 * One streamed assistant message: the inherited ids, plus content text and a target string
 * serialized as "target".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageStreamParams extends AssistantMessageParams {
	@SerializedName("content")
	public String content;
	@SerializedName("target")
	public String sessionTarget;
}
