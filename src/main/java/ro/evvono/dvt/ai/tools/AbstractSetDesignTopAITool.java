/*
 * Reads the design_top argument, hands it to the subclass's invokeInternal and then clears the
 * shared tool cache, since cached hierarchy answers depend on the chosen top. The same argument
 * read feeds the confirmation message and the display name, so a blank name is rejected wherever
 * the argument is read. topNotFound gives subclasses a ready failure text that lists the usable
 * tops, or a fixed text when there are none.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * The platform-independent part of the set design top tool: its annotations, reading the input
 * and the answer for an unknown top. Subclasses do the setting.
 */
@ToolName("dvt_set_design_top")
@ToolDisplayName("Set Design Top (DVT)")
@ToolDescription("""
Sets the top-level RTL design element of the project, i.e., the root of the elaborated design hierarchy.

**When to use**

Use this tool when *dvt_get_design_top* reports that no design top is set, or when the user asks to explore the design from another top.

**Tool input**

* `design_top` - the name of the design top, exactly as listed by *dvt_get_design_top* (a module name; for VHDL, the entity name).

**Output format**

The tool reports whether the top was set. If the given name is not one of the available tops, the available tops are listed.
""")
@ToolConfirmationMessage(AbstractSetDesignTopAITool.CONFIRMATION_MESSAGE)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "design_top": {
      "type": "string",
      "description": "The name of the design top element: a module name or, for VHDL, an entity name."
    }
  },
  "required": ["design_top"],
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
public abstract class AbstractSetDesignTopAITool extends AITool {

	/**
	 * Package-visible so the class annotation can use it as a constant; the per-call message built
	 * in getPreInvokeConfirmationMessage also names the requested top.
	 */
	static final String CONFIRMATION_MESSAGE = "This tool will set the top-level RTL design element of the project.\nDo you want to continue?\n";
	private static final String DESIGN_TOP_PARAM = "design_top";
	/**
	 * The single %s takes the requested name; topNotFound appends the available tops after the
	 * heading, one list line each.
	 */
	private static final String TOP_NOT_FOUND = """
	Set RTL design top failed! Reason: '%s' is not an available design top.
	Use *dvt_set_design_top* on one of the tops below.

	### Available Tops

	""";
	private static final String NO_TOPS_AVAILABLE = "Set RTL design top failed! Reason: no design top elements were found in the current project.";

	/**
	 * Receives a non-blank name and returns the text reported to the caller; for an unknown name a
	 * subclass can return topNotFound.
	 */
	protected abstract String invokeInternal(String designTop);

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// The argument is read before the subclass runs, so a blank name never reaches
		// invokeInternal; the cache is then cleared for any returned text, including a failure
		// text, and only an exception skips it.
		String result = invokeInternal(getDesignTop(input));
		// Cached hierarchy answers were computed under the previous top.
		AIToolsRegistryCommon.invalidateToolsCache();
		return result;
	}

	/**
	 * The list may repeat a name across language groups; each name is shown once, sorted.
	 */
	protected String topNotFound(String designTop, List<String> availableTops) {
		// Null and blank names are dropped before de-duplication and natural String sorting; for
		// example [b, a, "", b, null] becomes [a, b].
		List<String> tops = availableTops == null ? List.of()
				: availableTops.stream().filter(top -> top != null && !top.isBlank()).distinct().sorted().toList();
		// When nothing usable remains, the fixed no-tops text is returned and the requested name
		// is not mentioned.
		if (tops.isEmpty()) {
			return NO_TOPS_AVAILABLE;
		}
		StringBuilder builder = new StringBuilder(TOP_NOT_FOUND.formatted(designTop));
		tops.forEach(top -> builder.append("- ").append(top).append(System.lineSeparator()));
		// trim removes the line separator left after the last list entry.
		return builder.toString().trim();
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Unlike CONFIRMATION_MESSAGE this names the requested top, so it throws on a blank
		// argument just as invoke does.
		return "This tool will set '%s' as the top-level RTL design element of the project.\nDo you want to continue?\n"
				.formatted(getDesignTop(input));
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Set Design Top - '%s'".formatted(getDesignTop(input));
	}

	private String getDesignTop(JsonObject input) {
		// Only blankness is checked; a name with surrounding spaces is returned untrimmed.
		String designTop = input.get(DESIGN_TOP_PARAM).getAsString();
		if (designTop.isBlank()) {
			// Reported as a tool-call error rather than an internal one, because the caller's
			// input is at fault.
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Did not provide mandatory argument '%s'!".formatted(DESIGN_TOP_PARAM), 0));
		}
		return designTop;
	}

}
