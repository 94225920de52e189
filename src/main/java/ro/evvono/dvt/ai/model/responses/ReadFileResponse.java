/*
 * File content, together with the full path it was read from.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class ReadFileResponse {

	@SerializedName("content")
	public String content;

	@SerializedName("fullPath")
	public String fullPath;

}
