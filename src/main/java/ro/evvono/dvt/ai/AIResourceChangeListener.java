/*
 * Clears the AI tools cache whenever a workspace delta or a file buffer event shows that a file
 * may have changed. In a delta, an added or removed file counts, and so does a changed file whose
 * content, location, replacement or markers changed. Of the buffer events, content replacement,
 * dirty-state change, and a move or delete of the underlying file clear the cache, and the rest do
 * nothing.
 */
package ro.evvono.dvt.ai;

import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.ai.tools.AIToolsRegistryCommon;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * Paginated tool results are cached between pages; a file added, removed or edited on disk or in
 * an editor makes them stale.
 */
public enum AIResourceChangeListener implements IResourceChangeListener, IFileBufferListener {
	INSTANCE;

	private static final int FILE_CHANGE_FLAGS = IResourceDelta.CONTENT | IResourceDelta.MOVED_FROM | IResourceDelta.MOVED_TO | IResourceDelta.REPLACED
			| IResourceDelta.MARKERS;

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IResourceDelta delta = event.getDelta();

		if (delta == null) {
			return;
		}

		// A one-element array, because the visitor lambda cannot assign a local boolean.
		boolean[] fileChanged = new boolean[1];

		try {
			delta.accept(child -> {
				if (child.getResource() instanceof IFile
						&& (child.getKind() != IResourceDelta.CHANGED || (child.getFlags() & FILE_CHANGE_FLAGS) != 0)) {
					fileChanged[0] = true;
				}

				// Returning false skips this delta's children, so after the first changed file is
				// found the rest of the walk does little work.
				return !fileChanged[0];
			});
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		if (fileChanged[0]) {
			AIToolsRegistryCommon.invalidateToolsCache();
		}
	}

	@Override
	public void bufferCreated(IFileBuffer buffer) {
	}

	@Override
	public void bufferDisposed(IFileBuffer buffer) {
	}

	@Override
	public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
	}

	@Override
	public void bufferContentReplaced(IFileBuffer buffer) {
		AIToolsRegistryCommon.invalidateToolsCache();
	}

	@Override
	public void stateChanging(IFileBuffer buffer) {
	}

	@Override
	public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
		AIToolsRegistryCommon.invalidateToolsCache();
	}

	@Override
	public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
	}

	@Override
	public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
		AIToolsRegistryCommon.invalidateToolsCache();
	}

	@Override
	public void underlyingFileDeleted(IFileBuffer buffer) {
		AIToolsRegistryCommon.invalidateToolsCache();
	}

	@Override
	public void stateChangeFailed(IFileBuffer buffer) {
	}
}
