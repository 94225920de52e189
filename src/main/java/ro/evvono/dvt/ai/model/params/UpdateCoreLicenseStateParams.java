/*
 * License state string, given at construction.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class UpdateCoreLicenseStateParams {

	@SerializedName("state")
	public String state;

	public UpdateCoreLicenseStateParams(String state) {
		this.state = state;
	}

}
