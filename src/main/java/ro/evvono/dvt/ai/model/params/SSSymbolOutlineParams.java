/*
 * Symbol name whose outline is asked for.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSSymbolOutlineParams {

	@SerializedName("symbolName")
	public String symbolName;

}
