/*
 * Maps the JSON member fileNames to a list of file name strings.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SSSymbolFilenameResponse {

	@SerializedName("fileNames")
	public List<String> fileNames;

}
