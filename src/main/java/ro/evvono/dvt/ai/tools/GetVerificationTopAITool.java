/*
 * Reports the project's UVM verification top to the tool caller. invoke reads the project from the
 * input and asks AIToolUtils for the top history item; when one exists its name is returned.
 * Otherwise it returns the available top names, sorted alphabetically, under a header telling the
 * caller to set one. When no tops are available at all, it returns a failure message. The
 * confirmation text is a shared constant used both by the class annotation and by
 * getPreInvokeConfirmationMessage.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;

@ToolName("dvt_get_verification_top")
@ToolDisplayName("Get Verification Top (DVT)")
@ToolDescription("""
Retrieves the top-level UVM verification element of the project.

The UVM verification top is the wrapper that ties the hardware design to the UVM environment and serves as the sole entry point for simulation.

**When to use**

Use this tool, along with the *dvt_search_verification_hierarchy* tool, to explore and understand the architecture of the UVM verification code of the working project.

**Output format**

This tool returns the name of the UVM verification top element or a list of available UVM tops if no top was set.
""")
@ToolConfirmationMessage(GetVerificationTopAITool.CONFIRMATION_MESSAGE)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {},
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
public class GetVerificationTopAITool extends AITool {

    /**
     * Declared package-private and static final so the annotation on this class can use it as a
     * compile-time constant; the override below returns the same text.
     */
    static final String CONFIRMATION_MESSAGE = "This tool will retrieve the top-level UVM verification element of the project.\nDo you want to continue?\n";
    /**
     * The closing delimiter's indentation matches the content lines, so the text block strips that
     * margin and the lines start flush; the trailing blank line separates the heading from the
     * appended list.
     */
    private static final String TOP_NOT_SET = """
    Verification top element is not set! Below you will find a list of available tops.
    Use *dvt_set_verification_top* on one of the provided tops.

    ### Available Tops

    """;
    private static final String NO_TOPS_AVAILABLE = "Failed to identify verification top elements in the current project!";

    @Override
    protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
        final IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);

        // A null item means no top has been set, and the fallback branch lists candidates instead.
        HistoryItem topHistoryItem = AIToolUtils.INSTANCE.getVHTop(iProject);
        if (topHistoryItem == null) {
            StringBuilder builder  = new StringBuilder(TOP_NOT_SET);
            List<String> availableVHTops = AIToolUtils.INSTANCE.getAvailableVHTops(iProject);
            // When there are no candidates, the plain failure message is returned on its own, and
            // the header already placed in the builder is discarded.
            if (availableVHTops == null || availableVHTops.isEmpty()) {
                return NO_TOPS_AVAILABLE;
            }
            // Sorts the returned list in place, so getAvailableVHTops must hand back a modifiable
            // list, or this line throws UnsupportedOperationException.
            availableVHTops.sort(String::compareTo);
            // Each top becomes a "- name" line, so ["b", "a"] renders as "- a" then "- b".
            availableVHTops.forEach(top -> {
                builder.append("- " + top);
                builder.append(System.lineSeparator());
            });
            // trim drops the line separator after the last entry.
            return builder.toString().trim();
        }
        // A VHHistoryItem contributes its element name; any other history item kind falls back to
        // its toString text.
        return topHistoryItem instanceof VHHistoryItem ? topHistoryItem.getElementName() : topHistoryItem.toString();
    }

    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return CONFIRMATION_MESSAGE;
    }

    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
        return "Get Verification Top";
    }
}
