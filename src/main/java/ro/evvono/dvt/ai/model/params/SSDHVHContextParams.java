/*
 * A dhContext flag and two counts of levels to expand, one for the top and one for the bottom.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSDHVHContextParams {

	@SerializedName("dhContext")
	public boolean dhContext;

	@SerializedName("topExpandLevels")
	public int topExpandLevels;

	@SerializedName("bottomExpandLevels")
	public int bottomExpandLevels;

}
