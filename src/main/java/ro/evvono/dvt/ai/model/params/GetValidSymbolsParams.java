/*
 * A list of symbol names to check, filled by deserialization and read through getSymbols.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetValidSymbolsParams {

	@SerializedName("symbols")
	private List<String> symbols;

	public List<String> getSymbols() {
		return symbols;
	}

}
