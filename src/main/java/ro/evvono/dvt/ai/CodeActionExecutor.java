/*
 * Carries out a chat code-block action from the core as editor work on the UI thread. It inserts
 * into the active text editor, optionally followed by a before-and-after compare editor, copies
 * the code to the system clipboard, or opens it in a new untitled editor.
 */
package ro.evvono.dvt.ai;

import org.eclipse.compare.CompareUI;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIConstants.CodeActions;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.compare.CompareInput;
import ro.evvono.dvt.ui.compare.TextCompareInputPart;
import ro.evvono.dvt.ui.utils.StringEditorUtils;
import ro.evvono.dvt.utils.BaseUtils;

/**
 * Runs the actions of the chat's code blocks.
 */
public enum CodeActionExecutor {
	INSTANCE;

	/**
	 * A notification: it runs on the core's message thread, which must not wait for the UI thread.
	 */
	public void executeCodeAction(ExecuteCodeActionHostParams params) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			// An action matching none of the four constants does nothing.
			switch (params.action) {
				case CodeActions.INSERT_AT_CURSOR -> insertAtCursor(params.code, false);
				case CodeActions.INSERT_AT_CUROSR_AND_COMPARE -> insertAtCursor(params.code, true);
				case CodeActions.COPY_TO_CLIPBOARD -> copyToClipboard(params.code);
				case CodeActions.INSERT_IN_NEW_FILE -> StringEditorUtils.INSTANCE.openString("Untitled", params.code);
			}
		});
	}

	/**
	 * Replaces the selection (at the cursor: inserts); the compare editor shows the editor's text
	 * after and before.
	 */
	private void insertAtCursor(String code, boolean compare) {
		ITextEditor editor = EditorManager.INSTANCE.getActiveTextEditor();
		if (editor == null) {
			AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
			return;
		}
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		ITextSelection selection = (ITextSelection) editor.getSelectionProvider().getSelection();
		// Captured before the replace because it becomes the "before" side of the comparison.
		String before = document.get();
		try {
			// With an empty selection the length is 0 and the code is simply inserted; otherwise
			// offset 40 with length 5 first removes those five characters.
			document.replace(selection.getOffset(), selection.getLength(), code);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
		// The caret moves after the inserted code: offset 40 plus 12 characters puts it at 52,
		// with nothing selected.
		editor.selectAndReveal(selection.getOffset() + code.length(), 0);

		if (compare) {
			String name = editor.getEditorInput().getName();
			// The file extension picks the content type of both compare sides.
			String type = BaseUtils.getFileExtension(name);
			CompareUI.openCompareEditor(new CompareInput(new TextCompareInputPart(type, document.get(), name + " (after insert)"),
					new TextCompareInputPart(type, before, name + " (before insert)")));
		}
	}

	private void copyToClipboard(String code) {
		// Display.getCurrent is non-null because this runs inside the asyncExec above.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		try {
			clipboard.setContents(new Object[] { code }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			// The clipboard holds native resources, so it is disposed even when setContents
			// throws.
			clipboard.dispose();
		}
	}
}
