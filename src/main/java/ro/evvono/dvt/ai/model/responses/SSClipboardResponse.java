/*
 * Carries clipboard text as the JSON member clipboardContent; the value is set once through the
 * constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSClipboardResponse {

	@SerializedName("clipboardContent")
	public String clipboardContent;

	public SSClipboardResponse(String clipboardContent) {
		this.clipboardContent = clipboardContent;
	}

}
