/*
 * Gson request setting how dependencies of the selected container are expanded and sized: an
 * expansion strategy, character counts for wrapping and for separators, and an overall character
 * limit.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;

public class SSDependenciesOfSelectedContainerParams {
	@SerializedName("expansionStrategy")
	public DependenciesExpansionStrategy expansionStrategy;
	@SerializedName("wrappingCharCount")
	public int wrappingCharCount;
	@SerializedName("separatorCharCount")
	public int separatorCharCount;
	@SerializedName("charCountLimit")
	public int charCountLimit;
}
