/*
 * Symbol query text to resolve, under the key "symbolQuery".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SolveSymbolParams {

	@SerializedName("symbolQuery")
	public String symbolQuery;

}
