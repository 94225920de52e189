// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.ElementPath.
package ro.evvono.dvt.model.reflection;

import java.util.List;

/**
 * A hierarchical path: the design top followed by instance names.
 */
public class ElementPath {
	private final List<String> segments;

	private ElementPath(List<String> segments) {
		this.segments = List.copyOf(segments);
	}

	public static ElementPath create(List<String> segments) {
		return new ElementPath(segments);
	}

	public static ElementPath create(String... segments) {
		return new ElementPath(List.of(segments));
	}

	public List<String> getSegments() {
		return segments;
	}

	public String lastSegment() {
		return segments.isEmpty() ? null : segments.get(segments.size() - 1);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ElementPath other && segments.equals(other.segments);
	}

	@Override
	public int hashCode() {
		return segments.hashCode();
	}

	@Override
	public String toString() {
		return String.join(".", segments);
	}
}
