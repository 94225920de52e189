/*
 * Directory chosen in the picker, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class OpenDirectoryPickerResponse {

	@SerializedName("selectedDir")
	public String selectedDir;

	public OpenDirectoryPickerResponse(String selectedDir) {
		this.selectedDir = selectedDir;
	}

}
