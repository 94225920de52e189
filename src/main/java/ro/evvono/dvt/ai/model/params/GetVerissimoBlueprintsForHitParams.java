/*
 * Gson parameter object that sends a single rule name under the JSON key "ruleName".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetVerissimoBlueprintsForHitParams {
	@SerializedName("ruleName")
	public String ruleName;

	public GetVerissimoBlueprintsForHitParams(String ruleName) {
		this.ruleName = ruleName;
	}
}
