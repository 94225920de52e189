/*
 * Calls the plug-in's prompt-snippet services through UiTestUtils.call and relay while files of
 * the example project are open with chosen selections. It checks the code, paths, line ranges and
 * the error messages the services return. The design model is awaited before any test, since the
 * snippets come from it. The hotspot part edits an open document in place and reads back how the
 * reported line range moves. The clipboard snippet is checked with the setting both off and on.
 * The last test works on an untitled editor that openFile creates.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.call;
import static ro.evvono.dvt.ai.tests.UiTestUtils.relay;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;

public class UiSnippetServicesTest {

	private static final IProject PROJECT = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
	/**
	 * The message of a failed snippet; %s is the snippet's name, such as "selected".
	 */
	private static final String FAILED = "Failed to expand the '%s' prompt snippet!";

	@BeforeAll
	static void waitForTheDesignModel() {
		UiTestUtils.waitForTheDesignModel();
	}

	private static String error(String method, String params) throws Exception {
		// relay returns the whole response, so the error message can be read from its error
		// object.
		return relay(method, params).getAsJsonObject("error").get("message").getAsString();
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Opens the example's file and selects the first occurrence of the text. */
	private static IDocument select(String path, String text) throws Exception {
		ITextEditor editor = (ITextEditor) IDE.openEditor(page(), PROJECT.getFile(path));
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// The selection starts at the first occurrence of the text and covers exactly its length.
		editor.getSelectionProvider().setSelection(new TextSelection(document, document.get().indexOf(text), text.length()));
		return document;
	}

	private static String code(JsonObject snippet) {
		return snippet.get("code").getAsString();
	}

	private static JsonObject first(JsonObject list) {
		// The first of the returned code snippets.
		return list.getAsJsonArray("codeSnippets").get(0).getAsJsonObject();
	}

	@Test
	void selectionSnippetsGiveTheCodeTheEnclosingElementAndItsOutline() throws Exception {
		select("rtl/alu.sv", "\t\t.a(op_a),\n\t\t.b(op_b),");
		// With indicateCursorPosition, a <cursor> marker is placed where the selection ends.
		assertEquals("\t\t.a(op_a),\n\t\t.b(op_b),<cursor>", code(call("solveSnippetSelected", "{'selectionType':'CODE','indicateCursorPosition':true}")));
		JsonObject module = call("solveSnippetSelected", "{'selectionType':'MODULE','indicateCursorPosition':true}");
		// MODULE gives the whole enclosing module, with the marker placed inside it after the
		// .b(op_b), line.
		assertTrue(code(module).startsWith("module alu #(") && code(module).contains("\t\t.b(op_b),<cursor>\n") && code(module).endsWith("endmodule\n"), code(module));
		assertEquals("rtl/alu.sv 3-19", module.get("path").getAsString() + " " + module.get("startLine") + "-" + module.get("endLine"));
		// The outline keeps the ports, the declarations and the instance's first line, but drops
		// its port connections.
		assertTrue(code(call("solveSnippetOutlineOfSelected", "{'selectedType':'MODULE'}"))
				.endsWith("\toutput logic [WIDTH:0]   result\n);\n\tlogic [WIDTH:0] sum;\n\tadder #(.WIDTH(WIDTH)) u_adder (\nendmodule\n"));
		assertEquals("alu", call("solveSnippetNameOfSelectedContainer", null).get("name").getAsString());
		assertEquals("module", call("solveSnippetKindOfSelectedContainer", null).get("kind").getAsString());
		// The selected two connections split the instance: the code before ends at "u_adder (" and
		// the code after starts at the .sum line.
		assertTrue(call("solveSnippetCodeBeforeSelection", "{}").get("code").getAsString().endsWith("u_adder (\n"));
		assertTrue(call("solveSnippetCodeAfterSelection", "{}").get("code").getAsString().startsWith("\n\t\t.sum(sum)"));
		assertEquals("[\"SystemVerilog\"]", call("solveSnippetLanguage", null).get("languages").toString());
		assertEquals("alu.sv", call("solveSnippetFilenameOfSelectedFile", null).get("fileName").getAsString());
		String dependencies = call("solveSnippetDependenciesOfSelected", "{'selectedType':'MODULE','charCountLimit':10000}").toString();
		assertTrue(dependencies.contains("\"path\":\"rtl/adder.sv\"") && dependencies.contains("`define DATA_WIDTH 8"), dependencies);

		// With the selection inside the instance, ELEMENT gives the whole instance statement.
		select("rtl/alu.sv", "adder #");
		assertEquals("\tadder #(.WIDTH(WIDTH)) u_adder (\n\t\t.a(op_a),\n\t\t.b(op_b),\n\t\t.sum(sum)\n\t);\n",
				code(call("solveSnippetSelected", "{'selectionType':'ELEMENT'}")));
		// With no symbolName given, the usages are those of the selected element.
		assertEquals("rtl/alu.sv", first(call("solveSnippetUsagesOf", "{'maxNumberOfUsages':5,'surroundingLines':1}")).get("path").getAsString());
		// tb_top, or a set top, holds top.u_alu
		assertTrue(call("solveSnippetDHVHContext", "{'dhContext':true,'topExpandLevels':1,'bottomExpandLevels':1}").toString()
				.contains(":[{\"label\":\"u_alu : alu\",\"children\":[{\"label\":\"u_adder : adder\",\"children\":[]}]}]}"));
		select("verif/tb_pkg.sv", "driver m_driver");
		// With dhContext false, the hierarchy is the class tree down to the selected m_driver
		// field, starting from base_test.
		assertEquals("{\"roots\":[{\"label\":\"base_test\",\"children\":[{\"label\":\"m_env : env\",\"children\":[{\"label\":\"m_driver : driver\",\"children\":[]}]}]}]}",
				call("solveSnippetDHVHContext", "{'dhContext':false,'topExpandLevels':1,'bottomExpandLevels':1}").toString());

		// The selection is still in tb_pkg.sv, so MODULE finds no module and the snippet fails.
		assertEquals(String.format(FAILED, "selected"), error("solveSnippetSelected", "{'selectionType':'MODULE'}"));
		select("rtl/alu.sv", "`include");
		// With the `include directive selected, the code-before snippet fails.
		assertEquals(String.format(FAILED, "code before selection"), error("solveSnippetCodeBeforeSelection", "{}"));
	}

	@Test
	void symbolSnippetsFindExamplesUsagesOutlinesFilesAndDependencies() throws Exception {
		assertEquals("\t\tpacket req;\n", code(first(call("solveSnippetExamplesOf", "{'type':'packet','maxNumberOfExamples':5}"))));
		assertTrue(call("solveSnippetUsagesOf", "{'symbolName':'adder','maxNumberOfUsages':5,'surroundingLines':1}").toString()
				.contains("u_adder (\\n\\t\\t.a(op_a),\\n\",\"path\":\"rtl/alu.sv\",\"startLine\":10,\"endLine\":12"));
		assertEquals("\tclass packet;\n\t\trand bit [`DATA_WIDTH-1:0] addr;\n\t\trand bit [`DATA_WIDTH-1:0] data;\n\t\tbit parity;\n"
				+ "\t\tconstraint c_addr_range {\n\t\tconstraint c_data_not_addr {\n\tendclass\n",
				code(call("solveSnippetSymbolOutline", "{'symbolName':'packet'}").getAsJsonArray("results").get(0).getAsJsonObject()));
		// Symbol file names also cover a VHDL unit, here counter.vhd.
		assertEquals("[\"counter.vhd\"]", call("solveSnippetSymbolFilename", "{'symbolName':'counter'}").get("fileNames").toString());
		assertEquals("rtl/adder.sv", first(call("solveSnippetSymbol", "{'symbolQuery':'adder','maxNumberOfSymbols':1}")).get("path").getAsString());
		// the budget holds the macro's definition, not the module's
		String dependencies = call("solveSnippetDependenciesOfSymbol", "{'symbolName':'alu','charCountLimit':40}").get("results").toString();
		assertTrue(dependencies.contains("`define DATA_WIDTH 8") && !dependencies.contains("adder.sv"), dependencies);

		assertEquals(String.format(FAILED, "examples of"), error("solveSnippetExamplesOf", "{'type':'no_such_type','maxNumberOfExamples':5}"));
		assertEquals(String.format(FAILED, "outline of"), error("solveSnippetSymbolOutline", "{'symbolName':'no_such_symbol'}"));
	}

	@Test
	void problemsRecentEditsAndClipboardAreGiven() throws Exception {
		IFile faulty = PROJECT.getFile("rtl/snippet_faulty.sv");
		// A module that instantiates an undeclared unit is created, and the test waits for the job
		// manager to go idle so the problem is reported.
		faulty.create(new ByteArrayInputStream("module snippet_faulty;\n\tundeclared u_undeclared ();\nendmodule\n".getBytes()), true, null);
		try {
			assertTrue(spinUntil(Job.getJobManager()::isIdle));
			select("rtl/snippet_faulty.sv", "u_undeclared");
			assertTrue(call("solveSnippetProblemsFromSelected", "{}").toString().contains("Undeclared design unit 'undeclared' of instance 'u_undeclared'"));
			select("rtl/snippet_faulty.sv", "module");
			// The line holding the module keyword carries no problem, so the snippet fails.
			assertEquals(String.format(FAILED, "problems from selected"), error("solveSnippetProblemsFromSelected", "{}"));
		} finally {
			// The faulty file is deleted even when an assertion fails, so other tests do not see
			// its problem.
			faulty.delete(true, null);
		}

		// an edit over lines 11-14, then a line deleted and two inserted inside it: shown with 3 lines around
		IDocument alu = select("rtl/alu.sv", "u_adder");
		String ports = "u_adder (\n\t\t.a(op_a),\n\t\t.b(op_b),\n\t\t.sum(sum)";
		alu.replace(alu.get().indexOf(ports), ports.length(), ports.replace("op_b", "op_c"));
		assertTrue(code(hotspot()).contains("\t\t.b(op_c),\n"));
		assertEquals("rtl/alu.sv 8-17", hotspotLines());
		alu.replace(alu.getLineOffset(11), alu.getLineLength(11), "");
		assertEquals("rtl/alu.sv 8-16", hotspotLines());
		// Two lines inserted at the same place grow the range by two, to 8-18.
		alu.replace(alu.getLineOffset(11), 0, "\t\t.a(op_a),\n\t\t// inserted\n");
		assertEquals("rtl/alu.sv 8-18", hotspotLines());
		page().closeAllEditors(false);
		// With no editor open, the open-editors hotspot snippet fails, and so does a snippet that
		// needs an active editor.
		assertEquals(String.format(FAILED, "recent code sections from open editors"), error("solveSnippetEditorsHotspots", "{'maxNumberOfHotspots':1,'onlyOpenEditors':true}"));
		assertEquals("No active file editor found!", error("solveSnippetOutlineOfSelected", "{'selectedType':'MODULE'}"));

		String clipboard = "{'settingId':'DVT.AI.clipboardPromptSnippet.enabled','value':%s}";
		// relay is used because the call's own result is not read, only its effect on the setting.
		relay("modifySettingValue", String.format(clipboard, "false"));
		assertEquals("The 'clipboard' prompt snippet is disabled in the DVT AI preferences!", error("solveSnippetClipboard", null));
		relay("modifySettingValue", String.format(clipboard, "true"));
		Clipboard systemClipboard = new Clipboard(Display.getCurrent());
		// The text is placed on the system clipboard; the SWT Clipboard object is disposed right
		// after setting it.
		systemClipboard.setContents(new Object[] { "copied text" }, new Transfer[] { TextTransfer.getInstance() });
		systemClipboard.dispose();
		assertEquals("copied text", call("solveSnippetClipboard", null).get("clipboardContent").getAsString());
	}

	private static JsonObject hotspot() throws Exception {
		return first(call("solveSnippetEditorsHotspots", "{'maxNumberOfHotspots':1,'onlyOpenEditors':true}"));
	}

	private static String hotspotLines() throws Exception {
		JsonObject hotspot = hotspot();
		return hotspot.get("path").getAsString() + " " + hotspot.get("startLine") + "-" + hotspot.get("endLine");
	}

	@Test
	void aPromptExpansionGivesItsSelectedText() throws Exception {
		call("openFile", "{'titlePrefix':'Prompt','content':'line one\\nline two'}");
		assertTrue(spinUntil(() -> page().getActiveEditor() != null && page().getActiveEditor().getTitle().startsWith("Prompt (")));
		ITextEditor editor = (ITextEditor) page().getActiveEditor();
		editor.getSelectionProvider().setSelection(new TextSelection(editor.getDocumentProvider().getDocument(editor.getEditorInput()), 14, 3));
		// In this untitled editor, MODULE returns just the selected text with its line numbers.
		assertEquals("{\"code\":\"two\",\"startLine\":2,\"endLine\":2}", call("solveSnippetSelected", "{'selectionType':'MODULE'}").toString());
		// The untitled prompt editor is not a file editor, so the container-name snippet fails.
		assertEquals("No active file editor found!", error("solveSnippetNameOfSelectedContainer", null));
		page().closeAllEditors(false);
	}
}
