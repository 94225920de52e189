/*
 * Resolves the project of the call, returns the configured design hierarchy top when it is
 * non-blank, and otherwise lists the top candidates of the design hierarchy breadcrumb under a
 * heading. Candidate names go through getTopName before being de-duplicated and sorted. The tool
 * takes no arguments, so its confirmation text and display name are fixed.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

/**
 * Returns the design top if one is set. Otherwise it lists the available tops so the caller can
 * pick one with the set tool.
 */
@ToolName("dvt_get_design_top")
@ToolDisplayName("Get Design Top (DVT)")
@ToolDescription("""
Retrieves the top-level RTL design element of the project.

The RTL design top is the root of the elaborated design hierarchy: every design hierarchy path starts with its name.

**When to use**

Use this tool, along with the *dvt_search_design_hierarchy* tool, to explore and understand the architecture of the RTL design of the working project.

**Output format**

This tool returns the name of the RTL design top element or a list of available design tops if no top was set.
""")
@ToolConfirmationMessage(GetDesignTopAITool.CONFIRMATION_MESSAGE)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {},
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
public class GetDesignTopAITool extends AITool {

	/**
	 * Package-visible so the class annotation can refer to it; getPreInvokeConfirmationMessage
	 * returns it unchanged.
	 */
	static final String CONFIRMATION_MESSAGE = "This tool will retrieve the top-level RTL design element of the project.\nDo you want to continue?\n";
	/**
	 * Shown when no top is set; the candidate names follow the heading, one list line each.
	 */
	private static final String TOP_NOT_SET = """
	Design top element is not set! Below you will find a list of available tops.
	Use *dvt_set_design_top* on one of the provided tops.

	### Available Tops

	""";
	/**
	 * Returned when no top is set and there are no candidates, so no list is given.
	 */
	private static final String NO_TOPS_AVAILABLE = "Failed to identify design top elements in the current project!";

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		// Without a project neither the configured top nor the candidates can be read, so this is
		// an internal error.
		if (iProject == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}

		String designTop = BuildConfigManager.getDesignHierarchyTop(iProject);
		// A blank configured top counts as unset, so the candidates are listed instead.
		if (designTop != null && !designTop.isBlank()) {
			return designTop;
		}

		// Listed by the names dvt_set_design_top accepts, each once, in alphabetical order.
		List<String> availableTops = DHBreadcrumbUtils.getTopCandidates(iProject).stream().map(this::getTopName).distinct().sorted().toList();
		// Two architectures of one VHDL entity both map to the entity name and collapse into one
		// entry, so the list can be shorter than the candidates; it is empty only when there are
		// no candidates.
		if (availableTops.isEmpty()) {
			return NO_TOPS_AVAILABLE;
		}
		StringBuilder builder = new StringBuilder(TOP_NOT_SET);
		availableTops.forEach(top -> builder.append("- ").append(top).append(System.lineSeparator()));
		// trim drops the line separator after the last entry.
		return builder.toString().trim();
	}

	/**
	 * A VHDL architecture is named by its entity, as the set tool matches it.
	 */
	private String getTopName(IRfNamedElement element) {
		// Only an element of VHDL kind that is an RfArchitecture uses its entity name; every other
		// element, including other VHDL units, keeps its own name.
		if (element.getLanguageKind() == LanguageKind.VHDL && element instanceof RfArchitecture arch) {
			return arch.getEntityName();
		}
		return element.getName();
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Fixed text, since the tool has no input to show.
		return CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		// Fixed label, as there is no argument to include.
		return "Get Design Top";
	}
}
