/*
 * A log request that also offers action labels to choose from.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LogWithActionsParams extends LogParams {

	@SerializedName("actions")
	public List<String> actions;

}
