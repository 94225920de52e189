package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

/**
 * Replaces lines startLine to endLine (1-based, inclusive) of the file with newContent.
 */
public class FileEdit {

	@SerializedName("filePath")
	public String filePath;

	@SerializedName("startLine")
	public int startLine;

	@SerializedName("endLine")
	public int endLine;

	@SerializedName("newContent")
	public String newContent;

	public FileEdit(String filePath, int startLine, int endLine, String newContent) {
		this.filePath = filePath;
		this.startLine = startLine;
		this.endLine = endLine;
		this.newContent = newContent;
	}

}
