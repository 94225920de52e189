/*
 * Exposes a paginated tool that finds where a named symbol is used in the tool-call project and
 * returns each use as a code snippet with surrounding lines. invoke passes computeSymbolReferences
 * to the inherited computePaginatedResult, which receives the whole sorted list of formatted
 * entries. computeSymbolReferences in turn relies on the private internal method to resolve the
 * name to named elements, collect their usage ranges and expand those ranges into snippets. An
 * unknown name raises a tool error, while a known symbol with no usages produces an empty list
 * that invoke reports with a fixed message. The confirmation and display-name overrides read the
 * same symbol_name member of the input.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * The input schema marks only symbol_name as required and declares page as nullable, so every
 * method below that reads symbol_name with getAsString depends on callers following this schema.
 */
@ToolName("dvt_get_symbol_references")
@ToolDisplayName("Get Symbol References (DVT)")
@ToolDescription("Finds every usage of a given symbol across the project and returns each occurrence together with the file name, line range, and a 10-line excerpt that shows the reference in context.\n"
		+ "\n" + "**Supported symbol types**\n" + "* class\n" + "* module\n" + "* interface\n" + "* macro\n"
		+ "* typedef\n" + "* enum\n" + "* struct\n" + "* union\n" + "* package\n" + "* package_body\n"
		+ "* generate\n" + "* covergroup\n" + "* primitive\n" + "* checker\n" + "* configuration\n"
		+ "* program\n" + "* entity\n" + "* type\n" + "* type_body\n" + "* architecture\n" + "* scalar_type\n"
		+ "* sequence\n" + "* unit\n" + "\n"
		+ "Do **NOT** use this tool for code entities that are not in the list above (e.g., class members, struct members, function parameters, function local variables, module instances, module ports, etc.).\n"
		+ "Use the *dvt_get_identifier_references* tool for such scenarios.\n"
		+ "\nIf you want to reference a VHDL symbol follow these rules:\n"
		+ "- If you want to refer to an entity, use 'entity:<entity_name>' as symbol_name parameter.\n"
		+ "- If you want to refer to an architecture and you know both the name of the architecture and the name of the associated entity, use ‘<entity_name> [architecture_name]’ as symbol_name parameter.\n"
		+ "- If you want to refer to all the architectures of an entity, use '<entity_name>*' as symbol_name parameter.\n"
		+ "- If you want to refer to an architecture without knowing the entity name, use '*[<architecture_name>]' as symbol_name parameter.\n"
		+ "\n" + "**When to use**\n"
		+ "- Quickly locate every place a symbol is referenced for code-understanding or impact analysis before a refactor.\n"
		+ "- Follow data or control flow by seeing where classes, modules, macros, files, etc., are instantiated, typed, included, or otherwise used.\n"
		+ "- **Prefer this over raw text-search tools; the underlying code indexer provides exact, type-aware results, avoiding false positives from comments or similar strings.**\n"
		+ "\n" + "**Usage examples**\n" + "- To find where any kind of symbol is used.\n"
		+ "- To find where a `sub_component` module is instantiated, use this tool and pass `sub_component` as `symbol_name` argument.\n"
		+ "- To find where a `protocol_env` class is used as type for a member, variable or parameter, use this tool and pass `protocol_env` as `symbol_name` argument.\n"
		+ "- To find where a `file.sv` is included, use this tool and pass `file.sv` as `symbol_name` argument.\n"
		+ "- To find where a `PORT_WIDTH` macro is used, use this tool and pass `PORT_WIDTH` as `symbol_name` argument.\n"
		+ "\n" + "**Important**\n" + "\n"
		+ "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n"
		+ "- Each page includes metadata such as total elements, total pages, current page, and page size.\n"
		+ "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n"
		+ "\n" + "**Output format**\n" + "\n"
		+ "A request for the references of `xyz` that yields one match would be returned as follows:\n"
		+ "\n" + "* File `the/path/to/file/with/symbol/reference/`, lines `100-110`:\n" + "  ```\n"
		+ "  context line 1 before the reference\n" + "  ...\n" + "  context line 5 before the reference\n"
		+ "  THE LINE CONTAINING THE REFERENCE TO xyz\n" + "  context line 1 after the reference\n" + "  ...\n"
		+ "  context line 5 after the reference\n" + "  ```\n" + "\n"
		+ "Each entry includes the file path, the inclusive line range covering the 10-line window, and the quoted snippet that provides surrounding context for the reference.\n" + "")
@ToolConfirmationMessage("This tool will retrieve all usages of the given symbol across the project.\nDo you want to continue?\n")
@ToolInputSchema("{\n" + "  \"type\": \"object\",\n" + "  \"properties\": {\n" + "    \"symbol_name\": {\n"
		+ "      \"type\": \"string\",\n"
		+ "      \"description\": \"Exact name of the symbol (e.g., class, module, ...) to search the references for.\"\n"
		+ "    },\n" + "    \"page\": {\n" + "      \"type\": \"number\",\n" + "      \"nullable\": true,\n"
		+ "      \"description\": \"The page number to request. Pages start at 1.\"\n" + "    }\n" + "  },\n"
		+ "  \"required\": [\"symbol_name\"],\n" + "  \"additionalProperties\": true\n" + "}\n")
@ToolNeedsConfirmation(false)
public class GetSymbolReferencesAITool extends PaginatedAITool {
	// Per-entry token estimate, handed to the pagination base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 150;

	// Number of context lines requested around each usage range when it is expanded into a snippet
	// by getUsagesWithSurroundingLinesFromRanges.
	private static final int NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES = 5;

	// Runs the lookup in three steps: resolve the name to elements, collect usage ranges for all
	// of them, then turn the ranges into snippets; isCanceled is threaded through each step.
	private List<CodeSnippet> computeSymbolReferencesInternal(BooleanSupplier isCanceled, JsonObject input) {

		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);

		// Gson's JsonObject.get returns null for an absent member, so input without symbol_name
		// makes this line throw before any lookup is done.
		String symbolName = input.get("symbol_name").getAsString();
		// One name can resolve to several elements, and their usages are merged into one result
		// below.
		List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName,
				project, isCanceled);
		// An unresolved name is reported as a tool error naming the symbol, so the caller can tell
		// a misspelled or unsupported name apart from a symbol that simply has no references.
		if (namedElements == null || namedElements.isEmpty()) {
			throw new AIToolErrorException(
					new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
							String.format("Failed to retrieve references for '%s' symbol! No symbol with this name was found.", symbolName), 0));
		}
		// A single call gathers the ranges for every resolved element, so references to same-named
		// elements end up in one list.
		List<EditorRange> usagesRanges = AISnippetSolver.getInstance().getUsagesForNamedElements(namedElements, isCanceled);
        // No usages is not an error; the empty list reaches invoke, which answers "No symbol
        // reference found!".
        if (usagesRanges == null || usagesRanges.isEmpty()) {
            return Collections.emptyList();
        }
		return AISnippetSolver.getInstance().getUsagesWithSurroundingLinesFromRanges(usagesRanges, NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES, Integer.MAX_VALUE, isCanceled);
	}

	// Builds the full, unpaginated list of entries; sorting with DEFAULT_CODE_SNIPPETS_COMPARATOR
	// gives the same input the same order, which keeps a given page number pointing at the same
	// entries across repeated calls.
	protected List<String> computeSymbolReferences(BooleanSupplier isCanceled, JsonObject input) {
			List<CodeSnippet> symbolReferences = computeSymbolReferencesInternal(isCanceled, input);
			if (symbolReferences == null || symbolReferences.isEmpty()) {
				return Collections.emptyList();
			}
			// Each snippet's toString gets two line separators appended, so two snippets A and B
			// become "A\n\nB\n\n" on a Unix host and read as blank-line-separated blocks when
			// joined.
			return symbolReferences.stream()
					.sorted(CodeSnippet.DEFAULT_CODE_SNIPPETS_COMPARATOR)
					.map(cs -> cs.toString()+System.lineSeparator().repeat(2))
					.collect(Collectors.toList());
	}

	// Errors thrown while resolving the symbol are not caught here and propagate out of invoke.
	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
	    PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeSymbolReferences);

		// A zero total is replaced by a plain message instead of an empty page listing with
		// metadata.
		if (result.getTotalElements() == 0) {
			return "No symbol reference found!";
		}
	    return result.toString("Symbol References");
	}
	
	// Unlike the static text in the class annotation, this message embeds the requested
	// symbol_name, and it throws if that member is absent.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return "This tool will retrieve all usages of '%s' across the project.\nDo you want to continue?\n"
				.formatted(input.get("symbol_name").getAsString());
	}
	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Symbol References - '%s'".formatted(input.get("symbol_name").getAsString());
	}

	// Supplies the per-entry estimate declared above to the pagination logic inherited from
	// PaginatedAITool.
	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

}
