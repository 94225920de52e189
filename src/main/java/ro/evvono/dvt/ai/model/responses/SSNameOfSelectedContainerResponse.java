/*
 * Wraps one name string, set by the constructor, as the JSON member name.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSNameOfSelectedContainerResponse {

	@SerializedName("name")
	public String name;

	public SSNameOfSelectedContainerResponse(String name) {
		this.name = name;
	}

}
