/*
 * Reply to an apply-file-edits request, holding one of three outcomes, cancel, success or error,
 * serialized under the key "result".
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public class ApplyFileEditsResponse {
	
	// Outcome of applying file edits
    public enum ApplyFileEditsResult implements IStringRepresentableEnum {
    
        CANCEL("CANCEL"),
        SUCCESS("SUCCESS"),
        ERROR("ERROR");

        /**
         * Each constant's string equals its own name, so getValue returns the same text as name().
         */
        private String result;

        ApplyFileEditsResult(String result) {
            this.result = result;
        }

        @Override
        public String getValue() {
            return result;
        }
    }
    
	@SerializedName("result")
	public ApplyFileEditsResult result;
	
	public ApplyFileEditsResponse(ApplyFileEditsResult result) {
		this.result = result;
	}
}
