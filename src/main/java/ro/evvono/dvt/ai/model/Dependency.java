/*
 * A CodeSnippet for a dependency, holding its code, path and line range.
 */
package ro.evvono.dvt.ai.model;

public class Dependency extends CodeSnippet {

	public Dependency(String code, String path, int startLine, int endLine) {
		super(code, path, startLine, endLine);
	}

}
