/*
 * Incoming data naming the page switched to. There is no setter or constructor, so only
 * deserialization fills it.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class FrontPageChangedParams {

	@SerializedName("toFrontPage")
	private String toFrontPage;

	public String getToFrontPage() {
		return toFrontPage;
	}

}
