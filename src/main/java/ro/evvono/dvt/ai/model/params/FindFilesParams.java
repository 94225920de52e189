/*
 * Gson parameter object whose public fields map to the JSON keys glob, cwd, kind and stats. The
 * three-argument constructor leaves stats at its default of false.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class FindFilesParams {

	@SerializedName("glob")
	public String glob;

	@SerializedName("cwd")
	public String cwd;

	@SerializedName("kind")
	public String kind;

	@SerializedName("stats")
	public boolean stats;

	public FindFilesParams() {
		super();
	}

	public FindFilesParams(String glob, String cwd, String kind) {
		super();
		this.glob = glob;
		this.cwd = cwd;
		this.kind = kind;
	}
}
