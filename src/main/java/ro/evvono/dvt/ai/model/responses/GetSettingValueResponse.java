/*
 * Setting value typed as Object, so any JSON value fits.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetSettingValueResponse {

	@SerializedName("value")
	public Object value;

}
