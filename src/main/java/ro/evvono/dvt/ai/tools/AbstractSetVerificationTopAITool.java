/*
 * Reads the verification_top argument and the project the call targets, passes both with the
 * cancel check to the subclass's invokeInternal, then clears the shared tool cache because cached
 * hierarchy answers depend on the top. The argument is read before the project is resolved, so a
 * blank name is reported even when no project can be found. The same argument read feeds the
 * confirmation message and display name. topNotFound gives subclasses the failure text listing the
 * usable tops, or a fixed text when there are none.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;

/**
 * The platform-independent part of the set verification top tool: its annotations, reading the
 * input and the project, and the answer for an unknown top. Subclasses do the setting.
 */
@ToolName("dvt_set_verification_top")
@ToolDisplayName("Set Verification Top (DVT)")
@ToolDescription("""
Sets the top-level UVM verification element of the project, i.e., the root of the verification hierarchy.

**When to use**

Use this tool when *dvt_get_verification_top* reports that no verification top is set, or when the user asks to explore the verification environment from another top.

**Tool input**

* `verification_top` - the name of the verification top, exactly as listed by *dvt_get_verification_top*.

**Output format**

The tool reports whether the top was set. If the given name is not one of the available tops, the available tops are listed.
""")
@ToolConfirmationMessage(AbstractSetVerificationTopAITool.CONFIRMATION_MESSAGE)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "verification_top": {
      "type": "string",
      "description": "The name of the UVM verification top element, as listed by dvt_get_verification_top."
    }
  },
  "required": ["verification_top"],
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
public abstract class AbstractSetVerificationTopAITool extends AITool {

	/**
	 * Package-visible so the class annotation can use it as a constant; the per-call confirmation
	 * message also names the requested top.
	 */
	static final String CONFIRMATION_MESSAGE = "This tool will set the top-level UVM verification element of the project.\nDo you want to continue?\n";
	private static final String VERIFICATION_TOP_PARAM = "verification_top";
	/**
	 * The single %s takes the requested name; topNotFound appends the tops after the heading as
	 * list lines.
	 */
	private static final String TOP_NOT_FOUND = """
	Set UVM verification top failed! Reason: '%s' is not an available verification top.
	Use *dvt_set_verification_top* on one of the tops below.

	### Available Tops

	""";
	private static final String NO_TOPS_AVAILABLE = "Set UVM verification top failed! Reason: no verification top elements were found in the current project.";

	/**
	 * Called with a non-blank name and a non-null project; isCanceled is passed through unchanged.
	 */
	protected abstract String invokeInternal(BooleanSupplier isCanceled, IProject iProject, String verificationTop);

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		String verificationTop = getVerificationTop(input);
		// Without a project nothing can be set, so this is raised as an internal error rather than
		// a tool-call error.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (iProject == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}
		// The cache is cleared after any returned text, including a not-found text; an exception
		// from invokeInternal skips the clearing.
		String result = invokeInternal(isCanceled, iProject, verificationTop);
		// Cached hierarchy answers were computed under the previous top.
		AIToolsRegistryCommon.invalidateToolsCache();
		return result;
	}

	/**
	 * Each name is shown once, sorted, as dvt_get_verification_top lists them.
	 */
	protected String topNotFound(String verificationTop, List<String> availableTops) {
		// Null and blank names are dropped, then duplicates, then the rest is sorted; for example
		// [tb_b, tb_a, "", tb_b] becomes [tb_a, tb_b].
		List<String> tops = availableTops == null ? List.of()
				: availableTops.stream().filter(top -> top != null && !top.isBlank()).distinct().sorted().toList();
		// With no usable names the fixed no-tops text is returned and the requested name is not
		// echoed.
		if (tops.isEmpty()) {
			return NO_TOPS_AVAILABLE;
		}
		StringBuilder builder = new StringBuilder(TOP_NOT_FOUND.formatted(verificationTop));
		tops.forEach(top -> builder.append("- ").append(top).append(System.lineSeparator()));
		// trim removes the line separator after the last list entry.
		return builder.toString().trim();
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Reads the argument again, so a blank name throws here as it does in invoke.
		return "This tool will set '%s' as the top-level UVM verification element of the project.\nDo you want to continue?\n"
				.formatted(getVerificationTop(input));
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Set Verification Top - '%s'".formatted(getVerificationTop(input));
	}

	private String getVerificationTop(JsonObject input) {
		// Only blankness is checked; surrounding spaces are kept in the returned name.
		String verificationTop = input.get(VERIFICATION_TOP_PARAM).getAsString();
		if (verificationTop.isBlank()) {
			// A tool-call error, since the fault lies in the caller's input rather than in the
			// tool.
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"Did not provide mandatory argument '%s'!".formatted(VERIFICATION_TOP_PARAM), 0));
		}
		return verificationTop;
	}

}
