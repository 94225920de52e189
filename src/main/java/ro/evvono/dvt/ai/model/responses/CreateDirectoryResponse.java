/*
 * Reports whether creating the directory succeeded.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class CreateDirectoryResponse {

	@SerializedName("success")
	public boolean success;

}
