/*
 * Carries a plain symbol query, filled by deserialization and read through its getter.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetSymbolLocationParams {

	@SerializedName("simpleQuery")
	private String simpleQuery;

	public String getSimpleQuery() {
		return simpleQuery;
	}

}
