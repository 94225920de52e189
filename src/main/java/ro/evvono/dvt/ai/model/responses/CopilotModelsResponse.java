/*
 * List of available models, each a ModelInfo, under the key "models".
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.ModelInfo;

public class CopilotModelsResponse {

	@SerializedName("models")
	public List<ModelInfo> models;

}
