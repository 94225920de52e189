/*
 * Reports whether the commit message was inserted, given at construction.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class InsertCommitMessageResponse {

	@SerializedName("success")
	public boolean success;

	public InsertCommitMessageResponse(boolean success) {
		this.success = success;
	}

}
