/*
 * Searches the elaborated design hierarchy below a given instance path and returns matching
 * instance paths as paginated text. computeSearchResults parses and clamps the tool input, builds
 * the starting path-segment stack, and runs dfs, which walks child instances depth-first. dfs
 * pushes each child onto the shared LinkedList before testing it and recursing, then pops it, so
 * the list always mirrors the path to the current node. Each match is rendered immediately by
 * pathToString from that stack. invoke hands computeSearchResults to the paginating base class and
 * turns an empty result into a fixed message.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringJoiner;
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
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.StringMatcher;

/**
 * The annotations give the tool's name, model-facing description and JSON input schema, and mark
 * that no confirmation is required.
 */
@ToolName("dvt_search_design_hierarchy")
@ToolDisplayName("Search Design Hierarchy (DVT)")
@ToolDescription("""
Retrieves elaborated design hierarchy paths of design instances that match specific filters.

**When to use**

Use this tool to explore the design hierarchy, to search for design instances with specific names or to search for instances that contain ports/parameters with specific names.

**Usage**

The only mandatory argument is `start_instance_path`. If you want to search in the entire design hierarchy starting from the design top, use the `dvt_get_design_top` tool first.

- To find all design instances named 'fifo' when the design top is 'top_m', use `top_m` as `start_instance_path` and `fifo` as `instance_name_filter`.
- To find all design instances that start with 'spi' under 'top_m.i_mod1', use `top_m.i_mod1` as `start_instance_path` and `spi*` as `instance_name_filter`.
- To find all design instances that have a port named 'clk' when the design top is 'top_m', use `top_m` as `start_instance_path` and `clk` as `port_name_filter`.
- To find all design instances that are direct children of 'top_m' and have a port named 'p_name', use `top_m` as `start_instance_path`, `p_name` as `port_name_filter` and `1` as `search_max_depth`.
- To find all design subinstances for design path 'top_m.i_mod1', down to 3 levels, use `top_m.i_mod1` as `start_instance_path`, `*` as `instance_name_filter` and `3` as `search_max_depth`.

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

The result is a list of hierarchy paths of design instances that match the provided filters. Paths start from the design top element. Path segments are separated by `.`.
For all subinstances under `start_instance_path` in each design instance path, the associated type name is provided as well, in the following format: `<instance_name> : <type_name>`.

Output example (searching under `top_module.i_mod1`):

```
* top_module.i_mod1.i_mod2.i_mod3

  Instance name : Instance type
  - i_mod2 : mod2
  - i_mod3 : mod3
```
""")
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "start_instance_path": {
      "type": "string",
      "description": "The hierarchical path of the design instance whose subinstances are to be searched. This path is composed of subinstance names separated by dots, starting from the design top element, e.g., 'top.i_socv.i_dma'."
    },
    "instance_name_filter": {
      "type": "string",
      "nullable": true,
      "description": "The name of the design instance(s) to search for. Supports * and ? globbing. Defaults to '*'."
    },
    "port_name_filter": {
      "type": "string",
      "nullable": true,
      "description": "The name of the port or parameter that the design instance(s) being searched must contain. Supports * and ? globbing."
    },
    "search_max_depth": {
      "type": "number",
      "nullable": true,
      "description": "The maximum number of levels to search in the design hierarchy, starting from the `start_instance_path`. Should be between 1 and 10. Defaults to 6."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["start_instance_path"],
  "additionalProperties": true
}
""")
@ToolNeedsConfirmation(false)
@ToolConfirmationMessage("""
This tool will search in the design hierarchy.
Do you want to continue?
""")
@SuppressWarnings("restriction")
public class SearchDesignHierarchyAITool extends PaginatedAITool {

	// Per-entry token estimate handed to the paginated base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 75;
	private static final int DEFAULT_MAX_DEPTH = 6;
	// Bounds used to clamp search_max_depth; out-of-range values are clamped silently rather than
	// rejected.
	private static final int MAX_DEPTH_MINIMUM_VALUE_ALLOWED = 1;
	private static final int MAX_DEPTH_MAXIMUM_VALUE_ALLOWED = 10;
	private static final String DEFAULT_INSTANCE_NAME_FILTER = "*";

	// One path segment: instanceName is null for the first segment (the design top, given only by
	// its type name), and moduleName is null for the segments parsed from start_instance_path,
	// whose types are not looked up.
	private static record DesignInstanceInfo(String instanceName, String moduleName) {
	}

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {

		// The base class drives computeSearchResults and slices its full list into the requested
		// page, so the whole search runs again for every page request.
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSearchResults);

		if (result.getTotalElements() == 0) {
			return "No matches found for the given search filters!";
		}

		return result.toString("Design Hierarchy Paths");
	}

	private List<String> computeSearchResults(BooleanSupplier isCanceled, JsonObject input) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);

		if (project == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}

		// The start path is taken as given, with no trimming or validation of its segments beyond
		// the blank check below.
		String startInstancePath = input.get("start_instance_path").getAsString();

		if (startInstancePath.isBlank()) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Did not provide mandatory argument 'start_instance_path'!", 0));
		}

		int maxDepth = SchemaUtils.INSTANCE.getOptionalIntegerMember(input, "search_max_depth", DEFAULT_MAX_DEPTH);

		// Clamp to [1, 10]: for example 0 becomes 1, 15 becomes 10, and an absent value stays at
		// 6.
		maxDepth = Integer.max(maxDepth, MAX_DEPTH_MINIMUM_VALUE_ALLOWED);
		maxDepth = Integer.min(maxDepth, MAX_DEPTH_MAXIMUM_VALUE_ALLOWED);

		String instanceNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, "instance_name_filter", DEFAULT_INSTANCE_NAME_FILTER);
		// An absent instance filter defaults to "*", so every instance passes the name test unless
		// the port filter narrows it.
		StringMatcher instanceNameMatcher = ViewsUtilsCommon.createCamelCaseOrRegexMatcher(instanceNameFilter, true, false);

		String portNameFilter = SchemaUtils.INSTANCE.getOptionalStringMember(input, "port_name_filter", null);
		// A null or blank port filter leaves the matcher null, which instanceMatchesFilters reads
		// as no port constraint.
		StringMatcher portNameMatcher = (portNameFilter != null && !portNameFilter.isBlank())
				? ViewsUtilsCommon.createCamelCaseOrRegexMatcher(portNameFilter, true, false)
				: null;

		// Splitting "top_m.i_mod1" gives ["top_m", "i_mod1"]; the first segment is stored as a
		// module name and the others as instance names.
		final String[] startInstancePathSegments = startInstancePath.split("\\.");

		final LinkedList<DesignInstanceInfo> pathSegmentsInfos = new LinkedList<>(
				Arrays.asList(new DesignInstanceInfo(null, startInstancePathSegments[0])));
		for (int i = 1; i < startInstancePathSegments.length; ++i) {
			pathSegmentsInfos.add(new DesignInstanceInfo(startInstancePathSegments[i], null));
		}

		List<String> result = new ArrayList<>();

		// Depth starts at 0 for the start instance; results are appended to the shared list in
		// depth-first order.
		dfs(ElementPath.create(startInstancePathSegments), pathSegmentsInfos, 0, maxDepth, project, instanceNameMatcher, portNameMatcher,
				isCanceled, result);

		// Two line separators are appended to each entry so paginated entries are separated by a
		// blank line.
		return result.stream().map(res -> res + System.lineSeparator().repeat(2)).toList();
	}

	// Recursive depth-first walk; currentDepth counts levels below the start path and
	// pathSegmentsInfos must hold the segments leading to currentPath on entry and is restored to
	// that state on return.
	private void dfs(ElementPath currentPath, LinkedList<DesignInstanceInfo> pathSegmentsInfos, int currentDepth, int maxDepth,
			IProject project, StringMatcher instanceNameMatcher, StringMatcher portNameMatcher, BooleanSupplier isCanceled,
			List<String> result) {

		// Cancellation returns early but keeps what was already collected, so a canceled search
		// yields partial results.
		if (isCanceled != null && isCanceled.getAsBoolean()) {
			return;
		}

		List<ELInstance> childInstances = DHBreadcrumbUtils.getChildInstances(currentPath, project, Integer.MAX_VALUE);

		// With maxDepth 1, the call at depth 0 lists the direct children, and each recursive call
		// at depth 1 stops here, so only direct children are reported.
		if (childInstances == null || childInstances.isEmpty() || currentDepth >= maxDepth) {
			return;
		}

		for (ELInstance childInstance : childInstances) {
			if (isCanceled != null && isCanceled.getAsBoolean()) {
				return;
			}

			IRfNamedElement binding = childInstance.getBinding(true);

			// Children without a binding, a description or a name are skipped along with their
			// whole subtree.
			if (binding == null) {
				continue;
			}

			IRfInstanceElement instanceElement = childInstance.getDescription();

			if (instanceElement == null) {
				continue;
			}

			String instanceName = instanceElement.getName();

			if (instanceName == null) {
				continue;
			}

			// Push before matching so pathToString renders this child as the last segment; the
			// matching removeLast below keeps the stack balanced for the next sibling.
			pathSegmentsInfos.addLast(new DesignInstanceInfo(instanceName, binding.getName()));

			if (instanceMatchesFilters(instanceElement, binding, instanceNameMatcher, portNameMatcher)) {
				result.add(pathToString(pathSegmentsInfos));
			}

			// Recursion uses the child's own hierarchy path, not one rebuilt from the segment
			// stack.
			dfs(childInstance.getHierarchyPath(), pathSegmentsInfos, currentDepth + 1, maxDepth, project, instanceNameMatcher, portNameMatcher,
					isCanceled, result);

			pathSegmentsInfos.removeLast();
		}
	}

	// An instance matches when either its instance name or its type name matches the instance
	// filter and, if a port filter is set, the bound design element has a local port or parameter
	// matching it.
	private boolean instanceMatchesFilters(IRfInstanceElement instanceElement, IRfNamedElement binding, StringMatcher instanceNameMatcher,
			StringMatcher portNameMatcher) {
		String instanceName = instanceElement.getName();
		String moduleName = binding.getName();

		if (moduleName == null) {
			return false;
		}

		boolean instanceNameMatches = ViewsUtilsCommon.matchCamelCaseOrRegex(instanceNameMatcher, instanceName);
		// The type name is tested against the same instance filter, so a filter of "fifo" also
		// matches instances of a type named fifo.
		boolean moduleNameMatches = ViewsUtilsCommon.matchCamelCaseOrRegex(instanceNameMatcher, moduleName);

		if (!instanceNameMatches && !moduleNameMatches) {
			return false;
		}

		// check port name filter

		if (portNameMatcher == null) {
			return true;
		}

		// Only design elements expose ports and parameters, so any other binding fails once a port
		// filter is set.
		if (!(binding instanceof IRfDesignElement designElement)) {
			return false;
		}

		// Local ports and local parameters are merged because the port filter accepts either.
		List<IRfNamedElement> portsAndParams = new ArrayList<>();

		List<? extends IRfPortElement> localPorts = designElement.getLocalPorts();
		if (localPorts != null) {
			portsAndParams.addAll(localPorts);
		}

		List<? extends IRfNamedElement> localParameters = designElement.getLocalParameters();
		if (localParameters != null) {
			portsAndParams.addAll(localParameters);
		}

		for (IRfNamedElement portOrParam : portsAndParams) {
			String portName = portOrParam.getName();

			if (portName == null) {
				continue;
			}

			if (ViewsUtilsCommon.matchCamelCaseOrRegex(portNameMatcher, portName)) {
				return true;
			}
		}

		return false;
	}

	// Renders the current stack as a bullet path plus a table of typed segments; for [(null,
	// top_m), (i_mod1, null), (i_mod2, mod2)] it yields "* top_m.i_mod1.i_mod2", a header line,
	// and "  - i_mod2 : mod2".
	private String pathToString(LinkedList<DesignInstanceInfo> pathSegmentsInfos) {
		StringJoiner instancePath = new StringJoiner(".");

		boolean hasTypeInformation = false;

		for (DesignInstanceInfo info : pathSegmentsInfos) {
			// The first segment contributes its module name because its instance name is null.
			instancePath.add((info.instanceName != null) ? info.instanceName : info.moduleName);

			if (info.instanceName != null && info.moduleName != null) {
				hasTypeInformation = true;
			}
		}

		StringBuilder result = new StringBuilder("* ");
		result.append(instancePath.toString());

		if (!hasTypeInformation) {
			result.toString();
		}

		result.append(System.lineSeparator().repeat(2));

		// subinstances info

		result.append("  Instance name : Instance type").append(System.lineSeparator());

		// Only segments found during the walk carry both names, so the table lists just the
		// instances below start_instance_path.
		for (DesignInstanceInfo info : pathSegmentsInfos) {
			if (info.instanceName != null && info.moduleName != null) {
				result.append("  - ").append(info.instanceName).append(" : ").append(info.moduleName).append(System.lineSeparator());
			}
		}

		// trim drops the trailing line separator after the last table row.
		return result.toString().trim();
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Text matches the ToolConfirmationMessage annotation on the class.
		return "This tool will search in the design hierarchy.\nDo you want to continue?";
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Search Design Hierarchy";
	}
}
