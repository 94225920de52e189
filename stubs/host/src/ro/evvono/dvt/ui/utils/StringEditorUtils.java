// Stand-in for the host IDE's class ro.evvono.dvt.ui.utils.StringEditorUtils.
package ro.evvono.dvt.ui.utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IEncodedStorage;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

/**
 * Shows a text in a read-only text editor.
 */
public enum StringEditorUtils {
	INSTANCE;

	public void openString(String title, String content) {
		IWorkbenchPage page = DVTUiUtils.getActivePage();
		if (page == null) {
			return;
		}
		try {
			page.openEditor(new StringInput(title, content), "org.eclipse.ui.DefaultTextEditor");
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	private record StringStorage(String title, String content) implements IEncodedStorage {
		@Override
		public InputStream getContents() {
			return new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8));
		}

		@Override
		public String getCharset() {
			return StandardCharsets.UTF_8.name();
		}

		@Override
		public IPath getFullPath() {
			return null;
		}

		@Override
		public String getName() {
			return title;
		}

		@Override
		public boolean isReadOnly() {
			return true;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}

	private record StringInput(String title, String content) implements IStorageEditorInput {
		@Override
		public IStorage getStorage() {
			return new StringStorage(title, content);
		}

		@Override
		public boolean exists() {
			return false;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return null;
		}

		@Override
		public String getName() {
			return title;
		}

		@Override
		public IPersistableElement getPersistable() {
			return null;
		}

		@Override
		public String getToolTipText() {
			return title;
		}

		@Override
		public <T> T getAdapter(Class<T> adapter) {
			return null;
		}
	}
}
