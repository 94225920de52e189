/*
 * Error data for access blocked by a protect file, adding the file name and the blocking line to
 * the JSON.
 */
package ro.evvono.dvt.ai.model.exceptions;

import com.google.gson.annotations.SerializedName;

public class AIProtectExceptionData extends AIExceptionData {

	@SerializedName("protectedFileName")
	private String protectedFileName;

	@SerializedName("protectFileLine")
	private int protectFileLine;

	public AIProtectExceptionData(String protectedFileName, int protectFileLine) {
		super(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("Access to '%s' is restricted by line %d of the protect file!", protectedFileName, protectFileLine), 0);
		this.protectedFileName = protectedFileName;
		this.protectFileLine = protectFileLine;
	}

	public String getProtectedFileName() {
		return protectedFileName;
	}

	public int getProtectFileLine() {
		return protectFileLine;
	}

}
