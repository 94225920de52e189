/*
 * Title and starting value of an input box.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowInputBoxParams {

	@SerializedName("title")
	public String title;

	@SerializedName("value")
	public String value;

}
