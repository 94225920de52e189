/*
 * Adds a symbol name to the inherited dependency options.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSDependenciesOfSymbolParams extends SSDependenciesOfSelectedContainerParams {

	@SerializedName("symbolName")
	public String symbolName;

}
