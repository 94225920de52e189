/*
 * Runs the plug-in's send-to-prompt commands through the handler service on editors whose lines
 * are selected by select, then reads the chat prompt through promptText. Modal notices, including
 * one naming a file the protect file filters out, are closed by a timer from closeNoticeLater,
 * which collects their label text for the checks. A second test runs the open-protect-file command
 * and checks which file the new editor shows.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.promptText;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IURIEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import ro.evvono.dvt.ai.AIConstants.Commands;

public class UiSendToPromptTest {

	@Test
	void commandsSendTheEditorsFileOrLinesToThePrompt() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Editors are closed without saving, so no editor is active when the first command runs.
		page.closeAllEditors(false);
		// The timer is queued before the command, because the notice it opens is modal and would
		// otherwise block the test.
		StringBuilder noEditor = closeNoticeLater();
		execute(Commands.SEND_FILE_TO_PROMPT);
		assertTrue(spinUntil(() -> noEditor.toString().contains("No active file editor found!")), noEditor.toString());
		assertFalse(promptText().contains("#file:rtl"), "nothing is sent with no editor");

		select(page, "rtl/alu.sv", 2, 4);
		execute(Commands.SEND_FILE_TO_PROMPT);
		assertTrue(spinUntil(() -> promptText().endsWith("#file:rtl/alu.sv")));
		execute(Commands.SEND_SELECTED_LINES_TO_PROMPT_AS_ANCHOR);
		assertTrue(spinUntil(() -> promptText().endsWith("#file:rtl/alu.sv:3-5")));
		execute(Commands.SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK);
		// The code block holds the three selected lines, each ending in a newline, between fences.
		assertTrue(spinUntil(() -> promptText().endsWith("```\nmodule alu #(parameter WIDTH = `DATA_WIDTH) (\n\tinput  logic             clk,\n\tinput  logic [WIDTH-1:0] op_a,\n```")));

		// a file the protect file filters out is not sent: the notice names it instead
		select(page, "rtl/secret/key_rom.sv", 0, 1);
		// The prompt is captured here so the test can show that the restricted file added nothing
		// to it.
		String before = promptText();
		StringBuilder notice = closeNoticeLater();
		execute(Commands.SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK);
		assertTrue(spinUntil(() -> notice.toString().contains("'key_rom.sv' is restricted by line 2")), notice.toString());
		assertTrue(promptText().equals(before));

		// a file that a notify rule matches is sent
		select(page, "verif/tb_top.sv", 0, 0);
		execute(Commands.SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK);
		assertTrue(spinUntil(() -> promptText().endsWith("```\nmodule tb_top;\n```")));
	}

	@Test
	void openProtectFileOpensTheProjectsProtectFile() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		page.closeAllEditors(false);
		execute(Commands.OPEN_PROTECT_FILE);
		assertTrue(spinUntil(() -> page.getActiveEditor() != null && page.getActiveEditor().getEditorInput() instanceof IURIEditorInput input
				&& input.getURI().getPath().endsWith("/example/.dvt/ai/protect")));
		page.closeAllEditors(false);
	}

	/** The notices are modal: one that opens is read and closed from a timer of the event loop. */
	private static StringBuilder closeNoticeLater() {
		Display display = Display.getCurrent();
		StringBuilder notice = new StringBuilder();
		// The timer fires once after 2000 ms, reads the labels of every visible "DVT AI" shell and
		// closes it; the builder fills only then, so callers poll it.
		display.timerExec(2000, () -> Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s.getText().equals("DVT AI"))
				.forEach(s -> {
					labels(s, notice);
					s.close();
				}));
		return notice;
	}

	/**
	 * Label texts are appended depth first, with no separator between them.
	 */
	private static void labels(Composite composite, StringBuilder text) {
		for (Control child : composite.getChildren()) {
			if (child instanceof Label label) {
				text.append(label.getText());
			} else if (child instanceof Composite inner) {
				labels(inner, text);
			}
		}
	}

	private static void select(IWorkbenchPage page, String path, int startLine, int endLine) throws Exception {
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getProject("example").getFile(path);
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, file);
		var document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int start = document.getLineOffset(startLine);
		// getLineLength includes the line's delimiter, so subtracting one ends the selection
		// before a single "\n"; select(page, "verif/tb_top.sv", 0, 0) selects "module tb_top;"
		// alone.
		editor.getSelectionProvider().setSelection(new TextSelection(document, start,
				document.getLineOffset(endLine) + document.getLineLength(endLine) - 1 - start));
	}

	private static void execute(Commands command) throws Exception {
		// The command runs with no triggering event.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command.getCommandID(), null);
	}
}
