/*
 * File name and protect-file line, the same pair that AIProtectExceptionData carries.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

public class ShowProtectedFileAccessParams {

	@SerializedName("fileName")
	public String fileName;

	@SerializedName("protectFileLine")
	public int protectFileLine;

}
