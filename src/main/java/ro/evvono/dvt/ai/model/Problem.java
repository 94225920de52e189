/*
 * Holds one problem as JSON fields and renders it as text with a code fence through toString.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

/**
 * A compilation or lint problem. The severity is "error", "warning" or "info"; surroundingCode
 * holds the problem line with up to 3 lines before and after it.
 */
public class Problem {

	@SerializedName("kind")
	private String kind;

	@SerializedName("message")
	private String message;

	@SerializedName("filePath")
	private String filePath;

	@SerializedName("line")
	private int line;

	@SerializedName("severity")
	private String severity;

	@SerializedName("surroundingCode")
	private String surroundingCode;

	public Problem(String kind, String message, String filePath, int line, String severity, String surroundingCode) {
		this.kind = kind;
		this.message = message;
		this.filePath = filePath;
		this.line = line;
		this.severity = severity;
		this.surroundingCode = surroundingCode;
	}

	public String getSeverity() {
		return severity;
	}

	public String getFilePath() {
		return filePath;
	}

	public int getLine() {
		return line;
	}

	@Override
	public String toString() {
		String nl = System.lineSeparator();
		// The text is a bullet with kind and message, then location, type and the code in a fence.
		// With kind "error" and message "x undefined", the first line is "* error: x undefined". A
		// null surroundingCode gives an empty fence. Trailing whitespace is stripped so that the
		// closing fence comes right after the last code line.
		return "* " + kind + ": " + message + nl
				+ "Problem location: file `" + filePath + "`, line `" + line + "`" + nl
				+ "Problem type: " + severity + nl
				+ "Surrounding code:" + nl
				+ "```" + nl + (surroundingCode == null ? "" : surroundingCode.stripTrailing()) + nl + "```";
	}

}
