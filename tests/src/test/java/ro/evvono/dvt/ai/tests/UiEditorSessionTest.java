/*
 * Checks how chat sessions and code actions reach the workbench: streamed assistant text goes into
 * the rtl/top.sv editor or into a Specador preview, the active editor is described, code actions
 * insert, compare, copy or open, a commit message fills the EGit staging view, and the Describe
 * Selected Assertion command writes the core's answer. Each test opens rtl/top.sv of the example
 * project first and closes every editor without saving afterwards, so edits made in one test do
 * not carry over through the editor.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.call;
import static ro.evvono.dvt.ai.tests.UiTestUtils.relay;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.egit.ui.internal.staging.StagingView;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

import ro.evvono.dvt.ai.AIConstants.CodeActions;
import ro.evvono.dvt.ai.AIHostAPI;
import ro.evvono.dvt.ai.model.params.ExecuteCodeActionHostParams;

public class UiEditorSessionTest {
	/**
	 * Tab-indented line of top.sv that serves as an anchor: tests find it by its offset and expect
	 * inserted text to come right before it.
	 */
	private static final String ASSERTION = "\ta_no_overflow: assert property (p_no_overflow);\n";

	private ITextEditor editor;
	private IDocument document;

	@BeforeEach
	void openTop() throws Exception {
		editor = (ITextEditor) IDE.openEditor(page(), ResourcesPlugin.getWorkspace().getRoot().getProject("example").getFile("rtl/top.sv"));
		// The editor's document shows edits as soon as they are made, before any save.
		document = text(editor);
		UiTestUtils.aiManager();
	}

	@AfterEach
	void closeEditors() {
		// false discards unsaved edits, so every test begins from the file on disk.
		page().closeAllEditors(false);
	}

	@Test
	void relayDrivesSessionsIntoTheEditorAndTheSpecPreview() throws Exception {
		// Cursor at the start of the assertion line with an empty selection, so inserted text
		// lands just above it.
		editor.selectAndReveal(document.get().indexOf(ASSERTION), 0);
		// Binds session 1001 to the editor target; later calls name only the session id.
		assertEquals("OK", call("showSession", "{\"sessionId\":1001,\"hostTarget\":\"editor\"}").get("status").getAsString());
		JsonObject info = call("getActiveEditorInfo", "{\"sessionId\":1001}");
		assertTrue(info.get("filePath").getAsString().endsWith("/rtl/top.sv"));
		assertEquals("systemverilog", info.get("languageId").getAsString());
		// The two chunks are joined in order at the cursor, right before ASSERTION.
		stream(1001, "editor", "\t// one\n", "\t// two\n");
		assertTrue(document.get().contains("\t// one\n\t// two\n" + ASSERTION));

		assertEquals("OK", call("showSession", "{\"sessionId\":1002,\"hostTarget\":\"specador-live-preview\"}").get("status").getAsString());
		stream(1002, "specador-live-preview", "Checks that z ", "never overflows.");
		// The preview opens as the active editor, polled because it appears after the stop call.
		assertTrue(spinUntil(() -> "Specador Preview".equals(page().getActiveEditor().getTitle())));
		// The preview holds the chunks joined: "Checks that z " + "never overflows.".
		assertEquals("Checks that z never overflows.", text(page().getActiveEditor()).get());
	}

	@Test
	void aSessionForNoEditorAnswersError() throws Exception {
		page().closeAllEditors(false);
		// With no editor open, binding a session to the editor answers ERROR, and a later
		// editor-info call for that session fails with a message.
		assertEquals("ERROR", call("showSession", "{\"sessionId\":1003,\"hostTarget\":\"editor\"}").get("status").getAsString());
		JsonObject error = relay("getActiveEditorInfo", "{\"sessionId\":1003}").getAsJsonObject("error");
		assertEquals("No active file editor found!", error.get("message").getAsString());
	}

	@Test
	void codeActionsInsertCompareCopyAndOpen() {
		// Cursor at offset 0, before "module top".
		editor.selectAndReveal(0, 0);
		codeAction(CodeActions.INSERT_AT_CURSOR, "// inserted\n");
		assertTrue(spinUntil(() -> document.get().startsWith("// inserted\nmodule top")));

		// The compare action also inserts, and opens a compare editor whose title names the before
		// and after states.
		codeAction(CodeActions.INSERT_AT_CUROSR_AND_COMPARE, "// compared\n");
		assertTrue(spinUntil(() -> page().getActiveEditor().getTitle().equals("top.sv (after insert) - top.sv (before insert)")));
		// The first insert moved the cursor past its text, so the second lands after it: "//
		// inserted\n// compared\nmodule top".
		assertTrue(document.get().startsWith("// inserted\n// compared\nmodule top"));

		codeAction(CodeActions.COPY_TO_CLIPBOARD, "logic copied;");
		// Display.getCurrent is null off the UI thread, so this test runs on the UI thread; the
		// clipboard is disposed after the check.
		Clipboard clipboard = new Clipboard(Display.getCurrent());
		assertTrue(spinUntil(() -> "logic copied;".equals(clipboard.getContents(TextTransfer.getInstance()))));
		clipboard.dispose();

		codeAction(CodeActions.INSERT_IN_NEW_FILE, "module fresh; endmodule\n");
		// The new file opens in a different text editor whose whole content is the given code.
		assertTrue(spinUntil(() -> page().getActiveEditor() instanceof ITextEditor e && e != editor
				&& "module fresh; endmodule\n".equals(text(e).get())));
	}

	@Test
	void commitMessageGoesIntoTheStagingView() throws Exception {
		assertTrue(call("insertCommitMessage", "{\"commitMessage\":\"Check overflow of z\"}").get("success").getAsBoolean());
		// findView gives null for a view that is not open, so the insert must have opened the
		// staging view.
		assertEquals("Check overflow of z", ((StagingView) page().findView(StagingView.VIEW_ID)).getCommitMessage());
	}

	@Test
	void describeSelectedAssertionStreamsTheCoreAnswerAboveIt() throws Exception {
		// Selects the whole assertion line, its newline included.
		editor.selectAndReveal(document.get().indexOf(ASSERTION), ASSERTION.length());
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("ro.evvono.dvt.ai.DescribeSelectedAssertion", null);
		// The answer lands above the selection as comment lines with the selection's tab indent: a
		// header, then the assertion text.
		assertTrue(spinUntil(() -> document.get().contains(
				"\t// Describe Selected Assertion:\n\t// a_no_overflow: assert property (p_no_overflow);\n" + ASSERTION)));
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static IDocument text(IEditorPart editor) {
		return ((ITextEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput());
	}

	private static void stream(long sessionId, String target, String... chunks) throws Exception {
		// Shared JSON fragment naming the session and its target, repeated in each of the three
		// calls.
		String session = "\"sessionId\":" + sessionId + ",\"target\":\"" + target + "\"";
		call("assistantMessageStart", "{" + session + ",\"slot\":{\"id\":1}}");
		for (String chunk : chunks) {
			// Only tab and newline are turned into JSON escapes, so chunks given here must hold no
			// quote or backslash.
			call("assistantMessageStream", "{" + session + ",\"content\":\"" + chunk.replace("\t", "\\t").replace("\n", "\\n") + "\"}");
		}
		call("assistantMessageStop", "{" + session + "}");
	}

	private static void codeAction(String action, String code) {
		var params = new ExecuteCodeActionHostParams();
		params.action = action;
		params.code = code;
		// Params are filled directly instead of parsed from JSON; tests poll for the effects with
		// spinUntil.
		AIHostAPI.INSTANCE.executeCodeAction(params);
	}
}
