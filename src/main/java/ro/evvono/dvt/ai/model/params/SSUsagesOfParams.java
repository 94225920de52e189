/*
 * Asks for the usages of a symbol, at most maxNumberOfUsages of them, each with surroundingLines
 * lines of context.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSUsagesOfParams {

	@SerializedName("symbolName")
	public String symbolName;

	@SerializedName("maxNumberOfUsages")
	public int maxNumberOfUsages;

	@SerializedName("surroundingLines")
	public int surroundingLines;

}
