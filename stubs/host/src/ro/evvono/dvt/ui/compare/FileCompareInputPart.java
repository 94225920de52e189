// Stand-in for the host IDE's class ro.evvono.dvt.ui.compare.FileCompareInputPart.
package ro.evvono.dvt.ui.compare;

import java.io.ByteArrayInputStream;

import org.eclipse.compare.ResourceNode;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A workspace file as an editable compare side: saving the compare editor writes the file.
 */
public class FileCompareInputPart extends ResourceNode implements ICompareInputPart {

	public FileCompareInputPart(IFile file) {
		super(file);
	}

	@Override
	public void setContent(byte[] contents) {
		super.setContent(contents);
		try {
			((IFile) getResource()).setContents(new ByteArrayInputStream(contents), IResource.KEEP_HISTORY, null);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
