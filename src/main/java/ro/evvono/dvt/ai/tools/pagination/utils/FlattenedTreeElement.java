package ro.evvono.dvt.ai.tools.pagination.utils;

/**
 * One node of a flattened tree: its label and its depth, rendered as one indented list line.
 */
public class FlattenedTreeElement {

	private static final String INDENT = "  ";

	private final String label;
	private final int depth;

	public FlattenedTreeElement(String label, int depth) {
		this.label = label;
		this.depth = depth;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Ends with a line separator, because paginated entries are joined with nothing between them.
	 */
	@Override
	public String toString() {
		return INDENT.repeat(depth) + "- " + label + System.lineSeparator();
	}

}
