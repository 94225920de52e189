/*
 * Gson payload for opening a file: a title prefix, the file path, content text and a line number,
 * which is 0 when unset.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class OpenFileParams {
	
	@SerializedName("titlePrefix")
	public String titlePrefix;
	@SerializedName("filePath")
	public String filePath;
	@SerializedName("content")
	public String content;
	@SerializedName("lineNumber")
	public int lineNumber;
}
