/*
 * Start-of-message parameters, adding to AssistantMessageParams a session target and a slot
 * holding an id.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AssistantMessageStartParams extends AssistantMessageParams {

	public static class Slot {
		@SerializedName("id")
		public long id;
	}

	/**
	 * Gson reads this from the JSON key "target", not from the field's own name.
	 */
	@SerializedName("target")
	public String sessionTarget;

	@SerializedName("slot")
	public Slot slot;

}
