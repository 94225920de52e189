/*
 * Asks for examples of a type, capped by maxNumberOfExamples. Both fields are filled by
 * deserialization and read through getters.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSExamplesOfParams {

	@SerializedName("type")
	private String type;

	@SerializedName("maxNumberOfExamples")
	private int maxNumberOfExamples;

	public String getType() {
		return type;
	}

	public int getMaxNumberOfExamples() {
		return maxNumberOfExamples;
	}

}
