/*
 * Inputs for a diff of a file's old and new content: a title, a read-only flag, and whether the
 * request came from a tool's edit-diff button.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class OpenFileEditDiffParams {

	@SerializedName("filePath")
	public String filePath;

	@SerializedName("readOnly")
	public boolean readOnly;

	@SerializedName("newContent")
	public String newContent;

	@SerializedName("oldContent")
	public String oldContent;

	@SerializedName("fromToolEditDiffButton")
	public boolean fromToolEditDiffButton;

	@SerializedName("diffTitle")
	public String diffTitle;

}
