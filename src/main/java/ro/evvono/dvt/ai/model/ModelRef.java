/*
 * Names a model by its provider id and model id, both JSON fields.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ModelRef {

	@SerializedName("providerId")
	public String providerId;

	@SerializedName("modelId")
	public String modelId;

}
