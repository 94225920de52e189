/*
 * Names the setting id whose value is asked for.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetSettingValueParams {

	@SerializedName("settingId")
	public String settingId;

}
