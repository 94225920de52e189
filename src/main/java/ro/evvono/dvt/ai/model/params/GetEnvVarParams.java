/*
 * Names the environment variable whose value is asked for.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class GetEnvVarParams {

	@SerializedName("variable")
	public String variable;

}
