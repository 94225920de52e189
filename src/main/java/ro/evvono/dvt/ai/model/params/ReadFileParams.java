/*
 * Request carrying one file name or path whose content is to be read.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ReadFileParams {
	@SerializedName("fileNameOrPath")
	public String fileNameOrPath;
}
