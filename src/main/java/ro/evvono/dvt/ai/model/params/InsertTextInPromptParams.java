/*
 * Text to insert into the prompt, given at construction.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class InsertTextInPromptParams {

	@SerializedName("text")
	public String text;

	public InsertTextInPromptParams(String text) {
		this.text = text;
	}

}
