/*
 * Request parameters holding the path of the directory to create.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class CreateDirectoryParams {

	@SerializedName("path")
	public String path;

}
