/*
 * Reply listing per-file diffs, where each FileDiff pairs a file path with its diff text; all
 * fields are private and set only through constructors.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SSDiffResponse {

	public static class FileDiff {

		@SerializedName("filePath")
		private String filePath;

		@SerializedName("diff")
		private String diff;

		public FileDiff(String filePath, String diff) {
			this.filePath = filePath;
			this.diff = diff;
		}
		
	}

	@SerializedName("fileDiffs")
	private List<FileDiff> fileDiffs;

	public SSDiffResponse(List<FileDiff> fileDiffs) {
		this.fileDiffs = fileDiffs;
	}

}
