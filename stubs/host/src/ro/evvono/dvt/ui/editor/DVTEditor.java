// Stand-in for the host IDE's class ro.evvono.dvt.ui.editor.DVTEditor.
package ro.evvono.dvt.ui.editor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.editors.text.TextEditor;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * The editor of HDL files (a plain text editor).
 */
public class DVTEditor extends TextEditor {
	public static final String ID = "ro.evvono.dvt.ui.editor.DVTEditor";

	/**
	 * The path of the edited file, or null when the input is not a file.
	 */
	public ParserPath getParserPath() {
		IFile file = getEditorInput() == null ? null : getEditorInput().getAdapter(IFile.class);
		if (file == null || file.getLocation() == null) {
			return null;
		}
		return new ParserPath(file.getLocation().toOSString());
	}
}
