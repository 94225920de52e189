/*
 * Wraps one kind string, set by the constructor, as the JSON member kind.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSKindOfSelectedContainerResponse {

	@SerializedName("kind")
	public String kind;

	public SSKindOfSelectedContainerResponse(String kind) {
		this.kind = kind;
	}

}
