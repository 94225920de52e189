/*
 * Which element the selection expands to, and whether to mark the cursor position in it.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.SelectionType;

public class SSSelectedParams {

	@SerializedName("selectionType")
	public SelectionType selectionType;

	@SerializedName("indicateCursorPosition")
	public boolean indicateCursorPosition;

}
