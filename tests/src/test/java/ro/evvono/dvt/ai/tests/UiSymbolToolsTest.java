/*
 * Checks the host's symbol tools and symbol services on the "example" project once its design
 * model is built. Most checks pass a tool name and a JSON object to invokeToolAIAssistant and
 * compare the markdown text it returns, or the message of the AIException it throws. One check
 * sends the same kind of call through the core's HTTP relay, and the symbol services take typed
 * params that Gson reads from JSON. The tests run in their Order values; the last one adds a file
 * and deletes it in a finally block, so the symbol counts asserted earlier hold only while it is
 * absent.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.call;
import static ro.evvono.dvt.ai.tests.UiTestUtils.relay;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ro.evvono.dvt.ai.AIHostAPI;
import ro.evvono.dvt.ai.model.exceptions.AIException;
import ro.evvono.dvt.ai.model.params.AIAssistantInvokeToolParams;
import ro.evvono.dvt.ai.model.params.GetFullPathParams;
import ro.evvono.dvt.ai.model.params.GetSymbolLocationParams;
import ro.evvono.dvt.ai.model.params.GetSymbolsForAutocompleteParams;
import ro.evvono.dvt.ai.model.params.GetValidSymbolsParams;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UiSymbolToolsTest {

	private static final AIHostAPI API = AIHostAPI.INSTANCE;
	private static final BooleanSupplier GO_ON = () -> false;
	private static final IProject PROJECT = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
	/**
	 * The project's absolute OS path; expected paths in messages and trees are built by appending
	 * "/rtl/..." or "/verif/..." to it.
	 */
	private static final String ROOT = PROJECT.getLocation().toOSString();
	private static final String DEFS = "dvt_get_symbol_definitions";

	@BeforeAll
	static void waitForTheDesignModel() {
		// Runs the UI loop for up to a minute until the model reports its build done; if it never
		// does, the assertion fails before any test runs.
		UiTestUtils.waitForTheDesignModel();
	}

	/** JSON with ' for ". */
	private static String json(String text) {
		// Every ' becomes ", so "{'page':2}" turns into {"page":2}; an input therefore cannot hold
		// a literal single quote.
		return text.replace('\'', '"');
	}

	private static String tool(String name, String input) {
		// The input must parse to a JSON object, or getAsJsonObject throws before the tool is
		// invoked.
		return API.invokeToolAIAssistant(GO_ON, new AIAssistantInvokeToolParams(name, JsonParser.parseString(json(input)).getAsJsonObject())).result;
	}

	private static String toolError(String name, String input) {
		// Fails the test unless the call throws an AIException, and hands back that exception's
		// message for an exact comparison.
		return assertThrows(AIException.class, () -> tool(name, input)).getMessage();
	}

	private static <T> T params(Class<T> type, String text) {
		return new Gson().fromJson(json(text), type);
	}

	@Test
	@Order(1)
	void definitionsAndLocationsAnswerEveryQueryForm() throws Exception {
		// The relayed answer wraps the tool's own answer, so its text sits at result.result.
		JsonObject relayed = relay("invokeToolAIAssistant", "{'toolName':'" + DEFS + "','input':{'symbol_name_query':'adder'}}");
		assertTrue(relayed.getAsJsonObject("result").get("result").getAsString().contains("* File `rtl/adder.sv`, lines `3-9`:\n```\nmodule adder #("));
		// (?s) lets . match newlines, so this regex also requires adder to be listed before alu.
		assertTrue(tool(DEFS, "{'symbol_name_query':'a*'}").matches("(?s).*rtl/adder.sv`, lines `3-9`.*rtl/alu.sv`, lines `3-19`.*"));
		String module = tool(DEFS, "{'symbol_name_query':'module:top'}");
		// With the module: kind, "top" must not also match tb_top.
		assertTrue(module.contains("rtl/top.sv`, lines `1-26`") && !module.contains("tb_top"));
		String files = tool(DEFS, "{'symbol_name_query':'file:verif/*.sv'}");
		// A file: query with a glob yields whole files, with no line range after the path.
		assertTrue(files.contains("* File `verif/tb_pkg.sv`:\n```\n`include") && files.contains("* File `verif/tb_top.sv`:") && !files.contains("rtl/"));
		// VHDL: an entity, an architecture by its entity
		assertFalse(tool(DEFS, "{'symbol_name_query':'entity:counter'}").contains("16-30"));
		assertTrue(tool(DEFS, "{'symbol_name_query':'counter [rtl]'}").contains("rtl/counter.vhd`, lines `16-30`"));

		assertEquals("### Symbols Location\n\n* File `verif/tb_pkg.sv`, lines `5-17`\n* File `verif/tb_pkg.sv`, lines `19-25`\n"
				+ "* File `verif/tb_pkg.sv`, lines `27-33`\n* File `verif/tb_pkg.sv`, lines `35-41`", tool("dvt_get_symbol_locations", "{'symbol_name_query':'class:*'}"));
	}

	@Test
	@Order(2)
	void referencesShowEachUsageWithFiveLinesAround() {
		assertTrue(tool("dvt_get_symbol_references", "{'symbol_name':'adder'}")
				.startsWith("### Symbol References\n\n* File `rtl/alu.sv`, lines `6-16`:\n```\n\tinput  logic [WIDTH-1:0] op_b,"));
		assertTrue(tool("dvt_get_identifier_references", "{'file_name_or_path':'rtl/top.sv','identifier_surrounding_code':'\tinput  logic       <IDENTIFIER>clk</IDENTIFIER>,'}")
				.matches("(?s).*lines `5-15`.*lines `12-22`.*lines `18-27`.*"));
	}

	@Test
	@Order(3)
	void dependenciesCompiledFilesAndFileIdentifiers() {
		String dependencies = tool("dvt_get_symbol_dependencies", "{'symbol_name':'alu'}");
		assertTrue(dependencies.contains("* File `rtl/adder.sv`, lines `3-9`:") && dependencies.contains("* File `rtl/defines.svh`, lines `4-4`:\n```\n`define DATA_WIDTH 8\n```"));

		String rtl = "  - " + ROOT + "/rtl/";
		String files = tool("dvt_get_compiled_files_tree", "{}");
		// defines.svh sits two spaces deeper than adder.sv, nested under it in the tree.
		assertTrue(files.startsWith("### Compiled Files\n\n- Verilog/SystemVerilog\n" + rtl + "adder.sv\n  " + rtl + "defines.svh\n" + rtl + "alu.sv\n"));
		// The VHDL group comes after the Verilog/SystemVerilog group and ends the text.
		assertTrue(files.endsWith("/verif/tb_top.sv\n- VHDL\n" + rtl + "counter.vhd"));
		String filtered = tool("dvt_get_compiled_files_tree", "{'filter':'**/verif/*.sv'}");
		assertTrue(filtered.contains("tb_top.sv") && !filtered.contains("adder.sv"));

		assertTrue(tool("dvt_get_file_identifiers", "{'file_name_or_path':'tb_pkg.sv'}").startsWith("### File Identifiers\n\n- tb_pkg : package, line 3\n"
				+ "- packet : class, line 5\n- addr : field, line 6\n- data : field, line 7\n- parity : field, line 8\n- c_addr_range : constraint, line 10\n"));
	}

	@Test
	@Order(4)
	void pagesSliceOneListAndAPagePastTheEndIsAnError() {
		// 13 definitions (key_rom is in a protected folder), 10 a page
		assertTrue(tool(DEFS, "{'symbol_name_query':'*'}").startsWith("### Symbols Definition - Page 1 of 2\n*Showing results [1 - 10] out of 13 total*\n"));
		assertTrue(tool(DEFS, "{'symbol_name_query':'*','page':2}").startsWith("### Symbols Definition - Page 2 of 2\n*Showing results [11 - 13] out of 13 total*\n\n"));
		// A page past the last one is an error, not an empty page.
		assertEquals("Page 3 does not exist! There are 2 pages of results.", toolError(DEFS, "{'symbol_name_query':'*','page':3}"));
	}

	@Test
	@Order(5)
	void unknownSymbolsMissingFilesAndUntaggedCodeGiveTheToolsMessages() {
		assertEquals("Failed to retrieve symbol definition for 'nope' query! No symbol that matches this query was found.", toolError(DEFS, "{'symbol_name_query':'nope'}"));
		String references = "dvt_get_identifier_references";
		// The relative name is resolved against the project root before the existence check, so
		// the message shows the absolute path.
		assertEquals("File " + ROOT + "/rtl/missing.sv does not exist!", toolError(references, "{'file_name_or_path':'rtl/missing.sv','identifier_surrounding_code':'x'}"));
		// The identifier must be wrapped in <IDENTIFIER> tags, and this text has none.
		assertEquals("Argument identifier_surrounding_code does not contain <IDENTIFIER> and </IDENTIFIER> tags to mark the identifier!",
				toolError(references, "{'file_name_or_path':'rtl/top.sv','identifier_surrounding_code':'module top ('}"));
	}

	@Test
	@Order(6)
	void symbolServicesAnswer() throws Exception {
		JsonObject snippet = call("solveSymbol", "{'symbolQuery':'`DATA_WIDTH'}").getAsJsonArray("codeSnippets").get(0).getAsJsonObject();
		// The snippet's path is relative to the project, and the \\n is the JSON escape of the
		// newline that ends the define.
		assertEquals(json("{'code':'`define DATA_WIDTH 8\\n','path':'rtl/defines.svh','startLine':4,'endLine':4}"), snippet.toString());
		// Names that match nothing are dropped, and the rest keep their input order: a symbol and
		// a file name both count as valid.
		assertEquals(List.of("alu", "top.sv"), API.getValidSymbols(GO_ON, params(GetValidSymbolsParams.class, "{'symbols':['alu','nope','top.sv']}")).symbols);
		// Unlike the snippet path, this location carries the absolute file path.
		assertEquals(json("{'location':{'filepath':'" + ROOT + "/verif/tb_pkg.sv','lineNumber':5}}"),
				new Gson().toJson(API.getSymbolLocation(GO_ON, params(GetSymbolLocationParams.class, "{'simpleQuery':'packet'}"))));
		assertEquals(List.of("tb_pkg", "tb_top"), API.getSymbolsForAutocomplete(GO_ON, params(GetSymbolsForAutocompleteParams.class, "{'symbolQuery':'tb'}")).symbolNames);
		// A bare file name is looked up among the compiled files
		assertEquals(ROOT + "/rtl/defines.svh", API.getFullPath(GO_ON, params(GetFullPathParams.class, "{'fileNameOrPath':'defines.svh'}")).fullPath);
	}

	@Test
	@Order(7)
	void aCreatedFileIsReportedByTheSymbolTools() throws Exception {
		IFile file = PROJECT.getFile("rtl/extra.sv");
		String modules = "{'symbol_name_query':'module:*'}";
		// Asserts that extra.sv is absent first, so the later match can only come from the created
		// file.
		assertFalse(tool("dvt_get_symbol_locations", modules).contains("extra.sv"));
		file.create(new ByteArrayInputStream("module extra;\nendmodule\n".getBytes()), true, null);
		try {
			// The cached list of the same input is gone
			assertTrue(tool("dvt_get_symbol_locations", modules).contains("* File `rtl/extra.sv`, lines `1-2`"));
		} finally {
			// Deleting in finally removes the module even when the assertion fails, so reruns
			// start without it.
			file.delete(true, null);
		}
	}
}
