/*
 * Reply stating whether a file is protected, serialized under the key isProtected.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class IsFileProtectedResponse {
	@SerializedName("isProtected")
	public boolean isProtected;
	
	public IsFileProtectedResponse(boolean isProtected) {
		this.isProtected = isProtected;
	}
}
