/*
 * Carries a request string, the code it concerns and a target. All three are given at construction
 * and written under the same names.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class EditorRequestParams {

	@SerializedName("request")
	public String request;

	@SerializedName("code")
	public String code;

	@SerializedName("target")
	public String target;

	public EditorRequestParams(String request, String code, String target) {
		this.request = request;
		this.code = code;
		this.target = target;
	}

}
