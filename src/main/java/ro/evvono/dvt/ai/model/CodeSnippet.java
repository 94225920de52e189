/*
 * Carries one piece of code with its file and line range as Gson-serialized fields. It renders
 * that code as a Markdown fenced block under a bullet naming its location. Equality, hashing and
 * the default comparator all use the same four fields.
 */
package ro.evvono.dvt.ai.model;

import java.util.Comparator;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * Lines are 1-based and inclusive; -1 for both means the whole file. The path is project-relative
 * when the file lies inside the project, and may be null.
 */
public class CodeSnippet {

	/**
	 * A total order, so paged results keep the same order across calls.
	 */
	public static final Comparator<CodeSnippet> DEFAULT_CODE_SNIPPETS_COMPARATOR = Comparator
			.comparing((CodeSnippet cs) -> cs.path, Comparator.nullsFirst(Comparator.naturalOrder()))
			.thenComparingInt(cs -> cs.startLine)
			.thenComparingInt(cs -> cs.endLine)
			.thenComparing(cs -> cs.code, Comparator.nullsFirst(Comparator.naturalOrder()));

	@SerializedName("code")
	private String code;

	@SerializedName("path")
	private String path;

	@SerializedName("startLine")
	private int startLine;

	@SerializedName("endLine")
	private int endLine;

	public CodeSnippet(String code, String path, int startLine, int endLine) {
		this.code = code;
		this.path = path;
		this.startLine = startLine;
		this.endLine = endLine;
	}

	public String getCode() {
		return code;
	}

	public String getPath() {
		return path;
	}

	public int getStartLine() {
		return startLine;
	}

	public int getEndLine() {
		return endLine;
	}

	public String getLocationString() {
		// No path means no location line, and toString then gives the code block alone.
		if (path == null) {
			return null;
		}
		if (startLine < 0 || endLine < 0) {
			return "* File `" + path + "`";
		}
		return "* File `" + path + "`, lines `" + startLine + "-" + endLine + "`";
	}

	@Override
	public String toString() {
		// Trailing whitespace is stripped so the closing fence follows the last code line
		// directly; null code yields an empty block.
		String codeBlock = "```" + System.lineSeparator() + (code == null ? "" : code.stripTrailing()) + System.lineSeparator() + "```";
		String location = getLocationString();
		return location == null ? codeBlock : location + ":" + System.lineSeparator() + codeBlock;
	}

	@Override
	public int hashCode() {
		return Objects.hash(code, path, startLine, endLine);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Requires the exact same class, so an instance of a subclass never equals a CodeSnippet.
		if (obj == null || getClass() != obj.getClass())
			return false;
		CodeSnippet other = (CodeSnippet) obj;
		return Objects.equals(code, other.code) && Objects.equals(path, other.path) && startLine == other.startLine
				&& endLine == other.endLine;
	}

}
