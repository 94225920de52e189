/*
 * Commit message text to insert, under the key "commitMessage".
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class InsertCommitMessageParams {

	@SerializedName("commitMessage")
	public String commitMessage;

}
