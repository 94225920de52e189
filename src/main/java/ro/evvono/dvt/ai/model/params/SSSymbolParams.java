/*
 * A symbol query with an upper bound on how many symbols to return.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSSymbolParams {

	@SerializedName("symbolQuery")
	public String symbolQuery;

	@SerializedName("maxNumberOfSymbols")
	public int maxNumberOfSymbols;

}
