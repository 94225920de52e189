/*
 * Request to write content to a named file or path, with a writeInDocument flag that is false when
 * unset.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class WriteFileParams {
	@SerializedName("fileNameOrPath")
	public String fileNameOrPath;
	@SerializedName("content")
	public String content;
	@SerializedName("writeInDocument")
	public boolean writeInDocument;
}
