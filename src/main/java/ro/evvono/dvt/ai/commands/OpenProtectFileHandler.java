/*
 * Command handler that asks AIUtils to open the protect file. When that call reports false, it
 * logs a console line naming the expected path and shows no dialog.
 */
package ro.evvono.dvt.ai.commands;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIUtils;

/**
 * Opens the selected project's protect file in an editor.
 */
public class OpenProtectFileHandler extends AbstractHandler {

    private static final String NO_PROTECT_FILE_MSG = "The project has no protect file (" + AIUtils.AI_PROTECT_FILE_PATH + ").";

    public Object execute(ExecutionEvent event) throws ExecutionException {
        if (!AIUtils.getInstance().openProtectFile(1)) {
            AIConsole.MAIN.logInfo(NO_PROTECT_FILE_MSG);
        }
        return null;
    }
}
