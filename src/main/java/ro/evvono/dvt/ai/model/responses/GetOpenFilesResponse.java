/*
 * Lists the open files.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GetOpenFilesResponse {

	/**
	 * One open file: its path and whether it is the active one.
	 */
	public static class UIOpenFile {

		@SerializedName("path")
		public String path;

		@SerializedName("isActive")
		public boolean isActive;

		public UIOpenFile(String path, boolean isActive) {
			this.path = path;
			this.isActive = isActive;
		}

	}

	@SerializedName("openFiles")
	public List<UIOpenFile> openFiles;

}
