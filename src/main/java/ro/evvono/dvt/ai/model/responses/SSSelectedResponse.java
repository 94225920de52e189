/*
 * Reply holding one string, expanded, with only the default constructor.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSSelectedResponse {
	
    @SerializedName("expanded")
    public String expanded;    

}
