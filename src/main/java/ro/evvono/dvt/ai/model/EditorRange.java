/*
 * Immutable span in a workspace file, given by a start offset and a length and fixed when the
 * object is built; the end is not stored, so a caller works it out as offset + length.
 */
package ro.evvono.dvt.ai.model;

import org.eclipse.core.resources.IFile;

public class EditorRange {

	private final IFile file;
	private final int offset;
	private final int length;

	public EditorRange(IFile file, int offset, int length) {
		this.file = file;
		this.offset = offset;
		this.length = length;
	}

	public IFile getFile() {
		return file;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}

}
