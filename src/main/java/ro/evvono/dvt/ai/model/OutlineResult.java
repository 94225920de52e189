package ro.evvono.dvt.ai.model;

/**
 * The outline of a container (its declarations without their bodies) with the container's
 * location.
 */
public class OutlineResult extends CodeSnippet {

	public OutlineResult(String outline, String path, int startLine, int endLine) {
		super(outline, path, startLine, endLine);
	}

}
