/*
 * A dropdown with a title, item strings read through getItems, and whether several items may be
 * picked.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowDropdownPickerParams {

	@SerializedName("items")
	private List<String> items;

	@SerializedName("canPickMany")
	public boolean canPickMany;

	@SerializedName("title")
	public String title;

	public List<String> getItems() {
		return items;
	}

}
