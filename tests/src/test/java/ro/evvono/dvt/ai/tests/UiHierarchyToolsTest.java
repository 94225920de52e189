/*
 * Runs the AI tools through the core relay against the scanned example project: listing and
 * setting the design top, searching the design hierarchy, setting the verification top and listing
 * its subcomponents, reporting problem markers and showing field constraints. Answers are Markdown
 * text compared with fixed strings, so the project's sources fix every expected name, path and
 * line. @Order makes the design top be set before the hierarchy is searched and the verification
 * top before its components are read, and the design model is awaited once before any test.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.relay;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import java.io.ByteArrayInputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.google.gson.JsonObject;

import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UiHierarchyToolsTest {

	/**
	 * Tool names below are sent as toolName in the relayed call.
	 */
	private static final IProject PROJECT = ResourcesPlugin.getWorkspace().getRoot().getProject("example");
	private static final String SEARCH = "dvt_search_design_hierarchy";
	private static final String SUBCOMPONENTS = "dvt_get_verification_subcomponents";
	private static final String PROBLEMS = "dvt_get_problems";
	private static final String CONSTRAINTS = "dvt_get_field_constraints";
	/**
	 * Start of a field-constraints input naming verif/tb_pkg.sv, with code opening on two escaped
	 * tabs; callers append the field's line, with the field between <FIELD> tags, and close with
	 * '}.
	 */
	private static final String PKG = "{'file_name_or_path':'verif/tb_pkg.sv','field_surrounding_code':'\\t\\t";

	@BeforeAll
	static void waitForTheDesignModel() {
		// Every tool answer here comes from the scanned model, so it is awaited before the first
		// test.
		UiTestUtils.waitForTheDesignModel();
	}

	/** The core relays the call; JSON with ' for ". A failed call answers "ERROR <message>". */
	private static String call(String method, String name, String input) {
		try {
			// input is pasted in raw, so it must itself be JSON text.
			JsonObject answer = relay(method, "{'toolName':'" + name + "','input':" + input + "}");
			// prepareInvokeTool answers a display label under displayName; other methods answer
			// under result.
			return answer.has("error") ? "ERROR " + answer.getAsJsonObject("error").get("message").getAsString()
					: answer.getAsJsonObject("result").get(method.equals("prepareInvokeTool") ? "displayName" : "result").getAsString();
		} catch (Exception e) {
			// Wrapped unchecked so call can be used inside spinUntil lambdas.
			throw new RuntimeException(e);
		}
	}

	private static String tool(String name, String input) {
		return call("invokeToolAIAssistant", name, input);
	}

	@Test
	@Order(1)
	void theDesignTopIsListedThenSetInTheViewThenAnswered() {
		// With no top set, the answer ends with the list of available tops.
		assertTrue(tool("dvt_get_design_top", "{}").endsWith("### Available Tops\n\n- key_rom\n- tb_top"));
		// prepareInvokeTool only yields the label; it does not set the top.
		assertEquals("Set Design Top - 'tb_top'", call("prepareInvokeTool", "dvt_set_design_top", "{'design_top':'tb_top'}"));
		// An unknown top fails with a reason and relists the tops; (?s) lets .* cross newlines.
		assertTrue(tool("dvt_set_design_top", "{'design_top':'nope'}")
				.matches("(?s)Set RTL design top failed! Reason: 'nope' is not an available design top\\..*- key_rom\n- tb_top"));
		assertEquals("Successfully set RTL design top!", tool("dvt_set_design_top", "{'design_top':'tb_top'}"));
		// Setting the top leaves the design hierarchy view open in the page.
		assertNotNull(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(LazyDesignHierarchyView.ID));
		// Once set, the tool answers just the top's name instead of the list.
		assertEquals("tb_top", tool("dvt_get_design_top", "{}"));
	}

	@Test
	@Order(2)
	void theDesignHierarchyIsSearchedByNamePortAndDepth() {
		// Each hit is a "* path" line followed by a table of the chain's instance and type names.
		assertTrue(tool(SEARCH, "{'start_instance_path':'tb_top'}").contains(
				"* tb_top.dut.u_alu.u_adder\n\n  Instance name : Instance type\n  - dut : top\n  - u_alu : alu\n  - u_adder : adder\n\n* tb_top.dut.u_counter"));
		// The glob u_a* matches u_alu and u_adder, whose last two path segments are dut.u_alu and
		// u_alu.u_adder.
		assertEquals("[dut.u_alu, u_alu.u_adder]", paths("{'start_instance_path':'tb_top','instance_name_filter':'u_a*'}"));
		// the type name matches too; the VHDL entity counter has clk, adder has not
		assertEquals("[dut.u_counter]", paths("{'start_instance_path':'tb_top','instance_name_filter':'count?r'}"));
		assertEquals("[tb_top.dut, dut.u_alu, dut.u_counter]", paths("{'start_instance_path':'tb_top','port_name_filter':'clk'}"));
		// Depth 0 keeps only the direct child of the start, tb_top.dut.
		assertEquals("[tb_top.dut]", paths("{'start_instance_path':'tb_top','search_max_depth':0}"));
		// Depth 2 still leaves out u_adder, which lies under u_alu.
		assertEquals("[tb_top.dut, dut.u_alu, dut.u_counter]", paths("{'start_instance_path':'tb_top','search_max_depth':2}"));
		// Starting below the top narrows the search and the chain table to that subtree.
		assertTrue(tool(SEARCH, "{'start_instance_path':'tb_top.dut.u_alu'}").endsWith("* tb_top.dut.u_alu.u_adder\n\n  Instance name : Instance type\n  - u_adder : adder"));
		// An unknown start path gives no matches rather than an error.
		assertEquals("No matches found for the given search filters!", tool(SEARCH, "{'start_instance_path':'tb_top.nope'}"));
		// A blank start path counts as missing.
		assertEquals("ERROR Did not provide mandatory argument 'start_instance_path'!", tool(SEARCH, "{'start_instance_path':' '}"));
	}

	/** The last two segments of each found path. */
	private static String paths(String input) {
		// The greedy group swallows the leading segments, so "* tb_top.dut.u_alu\n" yields
		// "dut.u_alu"; toString gives the "[a, b]" form compared above.
		return java.util.regex.Pattern.compile("\\* (?:\\w+\\.)*(\\w+\\.\\w+)\n").matcher(tool(SEARCH, input)).results().map(m -> m.group(1)).toList().toString();
	}

	@Test
	@Order(3)
	void theVerificationTopIsSetThenItsComponentsAreListed() {
		// Only base_test is offered; setting env is refused.
		assertTrue(tool("dvt_get_verification_top", "{}").endsWith("### Available Tops\n\n- base_test"));
		assertTrue(tool("dvt_set_verification_top", "{'verification_top':'env'}").matches("(?s)Set UVM verification top failed! Reason: 'env' is not.*\n- base_test"));
		assertEquals("Successfully set UVM verification top!", tool("dvt_set_verification_top", "{'verification_top':'base_test'}"));
		// Polled, because the new top is reported only some time after the set call answers.
		assertTrue(spinUntil(() -> tool("dvt_get_verification_top", "{}").equals("base_test")));
		// base_test has one component field, m_env of type env.
		assertEquals("### Verification Subcomponents\n\nm_env : env", tool(SUBCOMPONENTS, "{'verification_component_path':'base_test'}"));
		// A dotted path walks through fields: m_env, then m_driver, whose field req has type
		// packet.
		assertEquals("### Verification Subcomponents\n\nreq : packet", tool(SUBCOMPONENTS, "{'verification_component_path':'base_test.m_env.m_driver'}"));
		// An unknown path answers "no subcomponents" rather than an error.
		assertEquals("Verification component does not have any subcomponents!", tool(SUBCOMPONENTS, "{'verification_component_path':'base_test.nope'}"));
	}

	@Test
	@Order(4)
	void problemsListErrorsFirstAndWarningsOnlyWhenAsked() throws Exception {
		IFile file = PROJECT.getFile("rtl/broken.sv");
		// force true; create fails if the file exists, hence the delete in finally.
		file.create(new ByteArrayInputStream("module broken;\n\tmissing_unit u_m ();\nendmodule\n".getBytes()), true, null);
		try {
			assertTrue(spinUntil(() -> {
				try {
					// Waits for exactly one problem marker on the file itself, subtypes included;
					// a failing lookup counts as not yet.
					return file.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO).length == 1;
				} catch (Exception e) {
					return false;
				}
			}));
			IMarker warning = file.createMarker(RfMixedLangManager.PROBLEM_MARKER);
			warning.setAttributes(new String[] { IMarker.MESSAGE, IMarker.SEVERITY, IMarker.LINE_NUMBER }, new Object[] { "Unused module", IMarker.SEVERITY_WARNING, 1 });
			String error = "* ERROR: Undeclared design unit 'missing_unit' of instance 'u_m'\nProblem location: file `rtl/broken.sv`, line `2`\n"
					+ "Problem type: error\nSurrounding code:\n```\nmodule broken;\n\tmissing_unit u_m ();\nendmodule\n```";
			String errors = tool(PROBLEMS, "{'file_names_or_paths':['rtl/broken.sv']}");
			// Without include_warnings the warning is left out.
			assertTrue(errors.contains(error) && !errors.contains("Unused module"));
			// A bare file name also resolves; the error is listed before the warning.
			assertTrue(tool(PROBLEMS, "{'file_names_or_paths':['broken.sv'],'include_warnings':true}").matches("(?s).*ERROR: Undeclared.*WARNING: Unused module.*line `1`.*"));
		} finally {
			// Runs even when an assertion fails, so the next run can create the file again.
			file.delete(true, null);
		}
		assertEquals("No problems found in file!", tool(PROBLEMS, "{'file_names_or_paths':['rtl/adder.sv']}"));
		// The message names the absolute path made from the given relative one.
		assertEquals("ERROR File " + PROJECT.getLocation() + "/rtl/missing.sv does not exist!", tool(PROBLEMS, "{'file_names_or_paths':['rtl/missing.sv']}"));
	}

	@Test
	@Order(5)
	void fieldConstraintsShowEachConstraintLineInItsContext() {
		String pkg = PROJECT.getLocation() + "/verif/tb_pkg.sv";
		String addr = tool(CONSTRAINTS, PKG + "rand bit [`DATA_WIDTH-1:0] <FIELD>addr</FIELD>;'}");
		// Each constraint that uses the field is shown with its file, line and block.
		assertTrue(addr.contains("* Constraint location: file `" + pkg + "`, line `11`\nSurrounding code:\n```\n\t\tconstraint c_addr_range {\n\t\t\taddr < 8'h80;\n\t\t}\n```"));
		assertTrue(addr.contains("line `15`\nSurrounding code:\n```\n\t\tconstraint c_data_not_addr {\n\t\t\tdata != addr;\n"));
		assertEquals("No constraints found!", tool(CONSTRAINTS, PKG + "bit <FIELD>parity</FIELD>;'}"));
		// The doubled backslash puts a JSON \n inside the tags, so the field text "parity\n"
		// matches nothing in the file.
		assertEquals("ERROR Field could not be located!", tool(CONSTRAINTS, PKG + "bit <FIELD>parity\\n</FIELD>;'}"));
		// A missing file is reported before the surrounding code is looked at.
		assertEquals("ERROR File " + PROJECT.getLocation() + "/verif/nope.sv does not exist!", tool(CONSTRAINTS, "{'file_name_or_path':'verif/nope.sv','field_surrounding_code':'x'}"));
	}
}
