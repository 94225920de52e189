/*
 * Immutable pair of a workspace file and an offset in it, both fixed when the object is built.
 */
package ro.evvono.dvt.ai.model;

import org.eclipse.core.resources.IFile;

public class EditorPosition {

	private final IFile file;
	private final int offset;

	public EditorPosition(IFile file, int offset) {
		this.file = file;
		this.offset = offset;
	}

	public IFile getFile() {
		return file;
	}

	public int getOffset() {
		return offset;
	}

}
