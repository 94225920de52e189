/*
 * Wraps a list of strings, set by the constructor, as the JSON member selectedItems; the list is
 * stored as given.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowDropdownPickerResponse {

	@SerializedName("selectedItems")
	public List<String> selectedItems;

	public ShowDropdownPickerResponse(List<String> selectedItems) {
		this.selectedItems = selectedItems;
	}

}
