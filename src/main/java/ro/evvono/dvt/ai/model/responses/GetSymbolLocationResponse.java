/*
 * Reply giving a symbol's location as a nested object that pairs a file path with a line number.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class GetSymbolLocationResponse {
	
	public static class SymbolLocation {
		@SerializedName("filepath")
		private String filepath;
		
		/**
		 * Integer rather than int, so a location can leave the line number null.
		 */
		@SerializedName("lineNumber")
		private Integer lineNumber;
		
		public SymbolLocation(String filepath, Integer lineNumber) {
			this.filepath = filepath;
			this.lineNumber = lineNumber;
		}
	}
	
	@SerializedName("location")
	private SymbolLocation location;
	
	public GetSymbolLocationResponse(SymbolLocation location) {
		this.location = location;
	}
}
