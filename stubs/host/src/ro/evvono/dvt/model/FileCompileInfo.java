// Stand-in for the host IDE's class ro.evvono.dvt.model.FileCompileInfo.
package ro.evvono.dvt.model;

import org.eclipse.core.resources.IFile;

public class FileCompileInfo {
	private final IFile file;

	public FileCompileInfo(IFile file) {
		this.file = file;
	}

	public IFile getFile() {
		return file;
	}
}
