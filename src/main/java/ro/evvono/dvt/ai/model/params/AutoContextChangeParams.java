/*
 * Gson parameter object carrying one boolean, serialized under the JSON key
 * "isAutoContextChangeEnabled" and set only by the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class AutoContextChangeParams {

	@SerializedName("isAutoContextChangeEnabled")
	private boolean isAutoContextChangeEnabled;

	public AutoContextChangeParams(boolean isAutoContextChangeEnabled) {
		super();
		this.isAutoContextChangeEnabled = isAutoContextChangeEnabled;
	}
}
