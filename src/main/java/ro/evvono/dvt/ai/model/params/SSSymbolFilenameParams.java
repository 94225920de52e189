/*
 * Symbol name whose file name is asked for.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSSymbolFilenameParams {

	@SerializedName("symbolName")
	public String symbolName;

}
