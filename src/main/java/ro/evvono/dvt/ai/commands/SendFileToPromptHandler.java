/*
 * Command handler that puts a "#file:" reference to the active editor's file into the AI chat
 * prompt. It takes the file from the editor's FileEditorInput and turns its location into prompt
 * text through AIUtils. After sanitizing that text, it waits for AIManager, then focuses the chat
 * and inserts it. When there is no active editor, the input is not a workspace file, or the file
 * has no location, NO_EDITOR_FOUND is written to the AI console instead.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.ChatManager;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.params.InsertTextInPromptParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class SendFileToPromptHandler extends AbstractHandler {

    public static final String ID = "ro.evvono.dvt.ai.SendFileToPrompt";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();

        // Editors whose input is not a FileEditorInput fall through to the error branch, as does
        // having no active editor.
        if (activeEditor != null && activeEditor.getEditorInput() instanceof FileEditorInput) {
            var fileEditorInput = (FileEditorInput) activeEditor.getEditorInput();
            IFile file = fileEditorInput.getFile();
            // getLocation is null for a resource with no local file-system location, so no path
            // could be built.
            if (file != null && file.getLocation() != null) {
                String fileNameOrPath = AIUtils.getInstance().getPromptInsertionFromFilePath(file.getProject(),
                        file.getLocation().toOSString());
                // Check for ':' in file name and sanitize
                fileNameOrPath = AIUtils.getInstance().sanitizeSymbolName(fileNameOrPath);
                // Wrap the result inside #file
                var textToInsert = "#file:" + fileNameOrPath;

                // The lambda runs once the AIManager instance is available, so the insertion can
                // happen after execute has already returned.
                AIManager.getInstance().thenAccept((AIManager instance) -> {
                    // Try to focus the chat view
                    ChatManager.INSTANCE.focusChat();
                    // Insert the text into the prompt
                    instance.getHost().getCore().insertTextInPrompt(new InsertTextInPromptParams(textToInsert));
                });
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
