package ro.evvono.dvt.ai;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.model.responses.GetActiveEditorInfoResponse;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * A core session on one text editor: the streamed reply is inserted as it comes, starting where
 * the editor's selection began when the session was shown.
 */
public class EditorSession {
	private final ITextEditor editor;
	private final IDocument document;
	private final String filePath;
	private final String languageId;
	private int offset;
	private int messageOffset;

	/**
	 * To be called on the UI thread.
	 */
	EditorSession(ITextEditor editor) {
		this.editor = editor;
		document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		offset = ((ITextSelection) editor.getSelectionProvider().getSelection()).getOffset();
		messageOffset = offset;
		IFile file = DVTFileUtils.getInstance().getEditorFile(editor);
		filePath = file == null || file.getLocation() == null ? null : AIPathUtils.INSTANCE.normalizePath(file.getLocation().toOSString());
		String language = AISnippetSolver.getLanguage(editor.getEditorInput().getName());
		languageId = language == null ? null : language.toLowerCase();
	}

	public GetActiveEditorInfoResponse getActiveEditorInfo() {
		return new GetActiveEditorInfoResponse(filePath, languageId);
	}

	void start() {
		messageOffset = offset;
	}

	void stream(String content) {
		if (content == null || content.isEmpty()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			try {
				document.replace(offset, 0, content);
				offset += content.length();
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		});
	}

	/**
	 * Selects the message just inserted, so that it is seen and can be kept, changed or undone.
	 */
	void stop() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> editor.selectAndReveal(messageOffset, offset - messageOffset));
	}
}
