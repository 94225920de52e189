/*
 * A list of outlines, each an OutlineResult with its code, path and line range.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.OutlineResult;

public class SSSymbolOutlineResponse {

	@SerializedName("results")
	public List<OutlineResult> results;

}
