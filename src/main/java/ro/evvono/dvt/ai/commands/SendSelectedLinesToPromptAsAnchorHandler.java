/*
 * Command handler that puts a "#file:<path>:<start>-<end>" reference to the lines selected in the
 * active text editor into the AI chat prompt. It needs an ITextEditor whose input is a workspace
 * file with a location. Otherwise it logs NO_EDITOR_FOUND, and a missing or unusable selection
 * logs NO_ELEMENT_SELECTED. The reference is built from the file's prompt insertion text,
 * sanitized, and inserted after focusing the chat once AIManager is available.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class SendSelectedLinesToPromptAsAnchorHandler extends AbstractHandler {

    public static final String ID = "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
        // Unlike the whole-file command, this one also requires a text editor, since line numbers
        // come from its selection.
        if (activeEditor instanceof ITextEditor && activeEditor.getEditorInput() instanceof FileEditorInput) {

            var fileEditorInput = (FileEditorInput) activeEditor.getEditorInput();
            IFile file = fileEditorInput.getFile();
            if (file != null && file.getLocation() != null) {
                // A null selection stops the command here with NO_ELEMENT_SELECTED, before any
                // prompt text is built.
                ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);

                if (textSelection == null) {
                    AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, LogSeverity.ERROR,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
                    return null;
                }

                // ITextSelection lines are zero-based, so one is added. A line reported as -1
                // (unknown) becomes 0 and is rejected by the check below.
                int startLine = textSelection.getStartLine() + 1;
                int endLine = textSelection.getEndLine() + 1;

                if (startLine > 0 && endLine > 0) {
                    // Get the file path to insert before the selected lines of code
                    String fileNameOrPath = AIUtils.getInstance().getPromptInsertionFromFilePath(file.getProject(),
                            file.getLocation().toOSString());
                    // Will be inserted in the chat prompt
                    String fileAndRange = fileNameOrPath + ":" + startLine + "-" + endLine;

                    // Check for ':' in file name and sanitize
                    fileAndRange = AIUtils.getInstance().sanitizeSymbolName(fileAndRange);
                    // Wrap the result inside #file
                    String textToInsert = "#file:" + fileAndRange;

                    // Insertion is deferred until AIManager is available and may happen after
                    // execute returns.
                    AIManager.getInstance().thenAccept((AIManager instance) -> {
                        // Try to focus the chat view
                        ChatManager.INSTANCE.focusChat();
                        // Insert the text into the prompt
                        instance.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(textToInsert));
                    });
                } else {
                    // Reached only when a line number came back as unknown.
                    AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, LogSeverity.ERROR,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
                }
            } else {
                AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,
                        AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, LogSeverity.ERROR,
                        AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
            }
        } else {
            AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, LogSeverity.ERROR,
                    AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
        }
        return null;
    }
}
