/*
 * Names the language id whose info is asked for.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetLanguageInfoParams {

	@SerializedName("langId")
	public String langId;

}
