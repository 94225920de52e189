package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ModifySettingValueParams {

	@SerializedName("settingId")
	public String settingId;

	/**
	 * A Boolean or a String, depending on the setting.
	 */
	@SerializedName("value")
	public Object value;

	public String getSettingId() {
		return settingId;
	}

}
