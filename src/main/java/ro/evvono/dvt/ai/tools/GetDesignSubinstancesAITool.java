/*
 * AI tool that lists the instances placed directly inside a design element, which is named by a
 * dot-separated hierarchy path. invoke passes computeSubInstances to the inherited
 * computePaginatedResult, which pages the resulting "instance : module" lines. When no lines are
 * produced, a fixed message is returned instead of a page. The confirmation and display-name
 * overrides format the same path argument into their text, and the per-entry token estimate is
 * handed to the paginating base class.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;

@ToolName("dvt_get_design_subinstances")
@ToolDisplayName("Get Design Subinstances (DVT)")
@ToolDescription("""
Retrieves all sub-instances of a specified design element, i.e., all the other design blocks that are instantiated inside the given element.

**Usage**

Provide the target element with the `design_element_path` argument. Examples:
- To list the direct sub-instances of the top module `top_m`, use `top_m`.
- To list the sub-instances inside a particular instance, e.g., instance `i_subm` of `top_m`, use `top_m.i_subm`.

**When to use**

Combine this tool with the *dvt_get_design_top* call to navigate and understand the full RTL hierarchy of the working project.

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

The result is a plain-text list, one line per sub-instance, formatted as:

```
<instance_name> : <module_name>
```

For example, if the queried element contains an instance `i_mod1` of module `mod1` and an instance `i_mod2` of module `mod2`, the output will be:

```
i_mod1 : mod1
i_mod2 : mod2
```
""")
@ToolConfirmationMessage("""
This tool will retrieve all the direct design subinstances of the given element.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "design_element_path": {
      "type": "string",
      "description": "The hierarchical path of the design element whose subinstances should be retrieved. This path is composed of subinstance names separated by dots, starting from the design top element, e.g., 'top.i_socv.i_dma'."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["design_element_path"],
  "additionalProperties": false
}
""")
public class GetDesignSubinstancesAITool extends PaginatedAITool {

	// Returned by getEstimatedResultTokensOnSingleEntry for use by the paginating base class.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 10;
	// Appended to each entry so the rendered page shows one sub-instance per line; the value is
	// "\n" or "\r\n" depending on the platform.
	private static final String SUBINSTANCES_SEPARATOR = System.lineSeparator();

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSubInstances);

		// When computeSubInstances yields no entries, because nothing was found or every child was
		// filtered out, a plain message is returned rather than an empty page.
		if (result.getTotalElements() == 0) {
			return "No subinstances found for the given `design_element_path`!";
		}

		return result.toString("Design Subinstances");
	}

	private List<String> computeSubInstances(BooleanSupplier isCanceled, JsonObject input) {

		String designElementPath = input.get("design_element_path").getAsString();

		// The working project is resolved from the tool input; if it cannot be found, the call
		// fails with an internal error whose code is 0.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		if (iProject == null) {
			throw new AIInternalErrorException(
				new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0)
			);
		}

		// The regex-escaped dot splits "top.i_socv.i_dma" into top, i_socv and i_dma. A path with
		// no dot gives a single segment.
		String[] pathSegments = designElementPath.split("\\.");

		List<ELInstance> childInstances = DHBreadcrumbUtils.getChildInstances(
			ElementPath.create(Arrays.asList(pathSegments)),
			iProject,
			Integer.MAX_VALUE
		);

		// A null or empty child list becomes an empty result, which invoke turns into the
		// no-subinstances message.
		if (childInstances == null || childInstances.isEmpty()) {
			return List.of();
		}

		List<String> result = new ArrayList<String>();

		for (ELInstance childInstance : childInstances) {

			// A child is skipped when its binding, binding name, hierarchy path or last segment is
			// missing or empty, so the result can hold fewer entries than childInstances.
			IRfNamedElement binding = childInstance.getBinding(false);
			if (binding == null) {
				continue;
			}

			String bindingName = binding.getFullNameLabel();
			if (bindingName == null || bindingName.isEmpty()) {
				continue;
			}

			ElementPath hierarchyPath = childInstance.getHierarchyPath();
			if (hierarchyPath == null) {
				continue;
			}

			// The instance name is the last hierarchy segment; for a child at top_m.i_subm it is
			// i_subm.
			String instanceName = hierarchyPath.lastSegment();
			if (instanceName == null || instanceName.isEmpty()) {
				continue;
			}

			// Produces, for example, "i_mod1 : mod1" followed by the line separator.
			result.add(instanceName + " : " + bindingName + SUBINSTANCES_SEPARATOR);
		}

		return result;
	}

	// Puts the requested path into the confirmation text, while the class-level
	// ToolConfirmationMessage annotation holds a wording without the path.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {

		String designElementPath = input.get("design_element_path").getAsString();

		return """
			This tool will retrieve all the direct design subinstances of the design element identified by path '%s'.
			Do you want to continue?
			""".formatted(designElementPath);
	}

	// For the path top_m.i_subm this returns "Get Design Subinstances - 'top_m.i_subm'".
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {

		String designElementPath = input.get("design_element_path").getAsString();

		return "Get Design Subinstances - '%s'".formatted(designElementPath);
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
