/*
 * Immutable request naming a directory, a part string, a list of extensions and a kind, all set
 * once by the constructor.
 */
package ro.evvono.dvt.ai.model.params;

import java.util.List;

public class GetFilesParams {

	public final String dir;
	public final String part;
	public final List<String> extensions;
	public final String kind;

	public GetFilesParams(String dir, String part, List<String> extensions, String kind) {
		this.dir = dir;
		this.part = part;
		this.extensions = extensions;
		this.kind = kind;
	}
}
