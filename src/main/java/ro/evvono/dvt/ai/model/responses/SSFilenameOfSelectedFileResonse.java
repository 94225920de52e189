/*
 * Maps the JSON member fileName to one public string field.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSFilenameOfSelectedFileResonse {

	@SerializedName("fileName")
	public String fileName;

}
