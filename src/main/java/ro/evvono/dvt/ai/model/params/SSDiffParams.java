/*
 * Gson request holding one private limit on the number of diffs, serialized as maxNumberOfDiffs.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSDiffParams {
	
	@SerializedName("maxNumberOfDiffs")
	private int maxNumberOfDiffs;
	
}
