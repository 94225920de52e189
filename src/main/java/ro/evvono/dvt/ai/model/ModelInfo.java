/*
 * Gson-mapped description of a language model: its reference, a details text, its provider's
 * display name and whether it is the current model.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class ModelInfo {

	@SerializedName("modelRef")
	public ModelRef modelRef;

	@SerializedName("details")
	public String details;

	@SerializedName("isCurrent")
	public boolean isCurrent;

	@SerializedName("providerDisplayName")
	public String providerDisplayName;

	public ModelRef getModelRef() {
		return modelRef;
	}

}
