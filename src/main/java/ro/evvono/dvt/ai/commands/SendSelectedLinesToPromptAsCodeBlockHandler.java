/*
 * Command handler that copies the lines selected in the active text editor into the AI chat prompt
 * as a markdown code block. The selection is turned into a 1-based line range, and those lines are
 * read from the file through DVTFileUtils. Before anything is inserted, AIProtectManager checks
 * the file: a matched but allowed file is reported as accessed, while an AIProtectException aborts
 * the command and may show a notification. Editor and selection problems are logged to the AI
 * console as in the anchor command.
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
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

public class SendSelectedLinesToPromptAsCodeBlockHandler extends AbstractHandler {

    public static final String ID = "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
        if (activeEditor instanceof ITextEditor && activeEditor.getEditorInput() instanceof FileEditorInput) {

            var fileEditorInput = (FileEditorInput) activeEditor.getEditorInput();
            IFile file = fileEditorInput.getFile();
            if (file != null && file.getLocation() != null) {
                ITextSelection textSelection = AIUtils.getInstance().getTextSelectionFromActiveEditor(activeEditor);

                if (textSelection == null) {
                    AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE, LogSeverity.ERROR,
                            AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
                    return null;
                }

                // Zero-based selection lines become 1-based; an unknown line (-1) becomes 0 and is
                // rejected by the check below.
                int startLine = textSelection.getStartLine() + 1;
                int endLine = textSelection.getEndLine() + 1;

                if (startLine > 0 && endLine > 0) {
                    // The lines are read before the protect check, but they reach the prompt only
                    // if the check passes.
                    String code = DVTFileUtils.getInstance().getLinesFromFile(file, startLine, endLine, null);

                    var filePath = file.getLocation().toOSString();

                    // Protect files should be filtered out
                    try {
                        // Throws AIProtectException if file has to be filtered out
                        var protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(filePath, file.getProject());
                        // A positive line means the file matched a protect rule but was not
                        // filtered. The access is reported with that protect file line.
                        if (protectFileLine > 0) {
                            // Notify that a protected file was accessed
                            AIUtils.getInstance().onDidAccessProtectedFile(filePath, protectFileLine);
                        }
                    } catch (AIProtectException e) {
                        // Every path through this handler returns without inserting text. The user
                        // is notified only when the exception carries a protect file name and a
                        // positive line.
                        AIProtectExceptionData data = e.getData();
                        if (data == null) {
                            return null;
                        }
                        var fileName = data.getProtectedFileName();
                        var lineNumber = data.getProtectFileLine();
                        if (fileName == null || lineNumber <= 0) {
                            return null;
                        }
                        // Notify user that the file is protected
                        AIUtils.getInstance().showProtectedFileAccessNotification(fileName, lineNumber);
                        return null;
                    }

                    // Wrap lines into code block markdown
                    String textToInsert = "```" + System.lineSeparator() + code.trim() + System.lineSeparator() + "```";

                    // The text is fenced with platform line separators after trimming, so "  a\n
                    // b\n" becomes a fence, then "a", then "  b", then a closing fence. Only the
                    // first line loses its indentation. The insertion runs once AIManager is
                    // available.
                    AIManager.getInstance().thenAccept((AIManager instance) -> {
                        // Try to focus the chat view
                        ChatManager.INSTANCE.focusChat();
                        // Insert the text into the prompt
                        instance.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(textToInsert));
                    });
                } else {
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
            AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE,
                    LogSeverity.ERROR, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
        }
        return null;
    }
}
