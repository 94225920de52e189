/*
 * Reports whether the file was opened.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class OpenFileResponse {

	@SerializedName("success")
	public boolean success;

}
