/*
 * Path and language id of the active editor's file, both given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetActiveEditorInfoResponse {

	@SerializedName("filePath")
	public String filePath;

	@SerializedName("languageId")
	public String languageId;

	public GetActiveEditorInfoResponse(String filePath, String languageId) {
		this.filePath = filePath;
		this.languageId = languageId;
	}

}
