/*
 * Partial symbol query used to look up autocompletion candidates.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetSymbolsForAutocompleteParams {

	@SerializedName("symbolQuery")
	public String symbolQuery;

}
