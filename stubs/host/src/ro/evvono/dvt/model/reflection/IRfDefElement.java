// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfDefElement.
package ro.evvono.dvt.model.reflection;

import org.eclipse.core.resources.IFile;

/**
 * The declaration of a named element: where it is written.
 */
public interface IRfDefElement {
	IFile getFile();

	/**
	 * Offset of the declared name in the file.
	 */
	int getOffset();

	/**
	 * First and last line of the declaration, 1-based.
	 */
	int getStartLine();

	int getEndLine();
}
