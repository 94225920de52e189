/*
 * Wraps one code string as a JSON object with a single code member, filled by the constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSCodeBeforeAfterSelectionResponse {

	@SerializedName("code")
	public String code;

	public SSCodeBeforeAfterSelectionResponse(String code) {
		this.code = code;
	}

}
