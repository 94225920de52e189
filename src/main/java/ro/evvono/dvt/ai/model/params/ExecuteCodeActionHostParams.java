/*
 * Names a code action and the code it applies to.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ExecuteCodeActionHostParams {

	@SerializedName("action")
	public String action;

	@SerializedName("code")
	public String code;

}
