/*
 * Gson request carrying a list of file edits to apply, plus a flag for whether a preview is shown.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.dvt.ai.model.FileEdit;

public class ApplyFileEditsParams {
	
	@SerializedName("edits")
	public List<FileEdit> edits;
	@SerializedName("showPreview")
	public boolean showPreview;
	
	
	public ApplyFileEditsParams(List<FileEdit> edits, boolean showPreview) {
		this.edits = edits;
		this.showPreview = showPreview;
	}
}
