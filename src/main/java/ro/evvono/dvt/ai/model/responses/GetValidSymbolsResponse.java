/*
 * Symbol names returned by a validity check, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetValidSymbolsResponse {

	@SerializedName("symbols")
	public List<String> symbols;

	public GetValidSymbolsResponse(List<String> symbols) {
		this.symbols = symbols;
	}

}
