/*
 * Gson request limiting how many clipboard items are returned; the private limit is read only
 * through its getter.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSClipboardParams {
	
	@SerializedName("maxNumberOfItems")
	private int maxNumberOfItems; 
	
	public int getMaxNumberOfItems() {
		return maxNumberOfItems;
	}
}
