/*
 * Hotspot options: the maximum number of hotspots, whether to skip the active editor, and whether
 * to use only open editors.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class SSEditorsHotspotsParams {

	@SerializedName("excludeActiveEditor")
	public boolean excludeActiveEditor;

	@SerializedName("maxNumberOfHotspots")
	public int maxNumberOfHotspots;

	@SerializedName("onlyOpenEditors")
	public boolean onlyOpenEditors;

}
