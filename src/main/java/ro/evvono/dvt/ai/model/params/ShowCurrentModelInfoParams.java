/*
 * Carries the ModelInfo of the current model to show.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.ModelInfo;

public class ShowCurrentModelInfoParams {

	@SerializedName("modelInfo")
	public ModelInfo modelInfo;

}
