/*
 * Directory where the directory picker opens.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class OpenDirectoryPickerParams {

	@SerializedName("defaultDir")
	public String defaultDir;

}
