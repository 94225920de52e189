/*
 * Wraps one WaitForIncrementalResult, passed to the constructor, under the JSON member result, so
 * the nested object is serialized inside it.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.WaitForIncrementalResult;

public class WaitForIncrementalResponse {

	@SerializedName("result")
	public WaitForIncrementalResult result;

	public WaitForIncrementalResponse(WaitForIncrementalResult result) {
		this.result = result;
	}

}
