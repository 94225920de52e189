/*
 * Request naming one file and two millisecond timeouts, one for the no-lint case and one for the
 * with-lint case, all set together by the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class WaitForIncrementalParams {
	@SerializedName("filePath")
	public String filePath;
	
	@SerializedName("noLintTimeoutMillis")
	public int noLintTimeoutMillis; 

	@SerializedName("withLintTimeoutMillis")
	public int withLintTimeoutMillis; 
	
	/**
	 * Argument order is file path, then the no-lint timeout, then the with-lint timeout.
	 */
	public WaitForIncrementalParams(String filePath, int noLintTimeoutMillis, int withLintTimeoutMillis) {
		this.filePath = filePath;
		this.noLintTimeoutMillis = noLintTimeoutMillis;
		this.withLintTimeoutMillis = withLintTimeoutMillis;
	}
	
}
