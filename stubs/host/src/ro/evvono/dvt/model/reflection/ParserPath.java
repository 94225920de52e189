// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.ParserPath.
package ro.evvono.dvt.model.reflection;

import java.util.Objects;

/**
 * Absolute path of a parsed file.
 */
public class ParserPath {
	public final String path;

	public ParserPath(String path) {
		this.path = path;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ParserPath other && Objects.equals(path, other.path);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(path);
	}

	@Override
	public String toString() {
		return path;
	}
}
