package ro.evvono.dvt.ai;

import org.eclipse.core.resources.IProject;

public enum AIProtectManager {
	INSTANCE;

	public boolean isFileProtected(String fullPath, IProject iProject) {
		throw new UnsupportedOperationException();
	}

	public int getProtectLineNumber(String fullPath, IProject iProject) {
		throw new UnsupportedOperationException();
	}
}
