/*
 * Lists where the symbols matching a query are defined, as a paginated AI tool. It uses the same
 * AISymbolSolver lookup as the definitions tool but keeps only each snippet's location string.
 * invoke passes computeSymbolLocations to the inherited computePaginatedResult. That method gets
 * the raw snippets from computeSymbolLocationsInternal, which throws AIToolErrorException when
 * nothing matches, and maps each snippet to one line of text. Because these entries are short, the
 * per-entry token estimate reported to the base class is small.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.model.CodeSnippet;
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
 * Retrieves the file and lines in which the named symbol is defined
 */
@ToolName(value = "dvt_get_symbol_locations")
@ToolDisplayName("Get Symbol Locations (DVT)")
@ToolDescription("""
Finds where one or more symbols appear in the project for a given query and returns\
 the file path together with the line range for each match.

**Supported symbol types**
* class
* module
* interface
* macro
* typedef
* enum
* struct
* union
* package
* package_body
* generate
* covergroup
* primitive
* checker
* configuration
* program
* entity
* type
* type_body
* architecture
* scalar_type
* sequence
* unit

If you want to reference a VHDL symbol follow these rules:
- If you want to refer to an entity, use 'entity:<entity_name>' as symbol_name parameter.
- If you want to refer to an architecture and you know both the name of the architecture \
and the name of the associated entity, use ‘<entity_name> [architecture_name]’ as \
symbol_name parameter.
- If you want to refer to all the architectures of an entity, use '<entity_name>*' as \
symbol_name parameter.
- If you want to refer to an architecture without knowing the entity name, use \
'*[<architecture_name>]' as symbol_name parameter.

**When to use**
- Quickly locate the definition of a symbol for code-understanding or impact analysis before a refactor.
- Follow the flow of data or control by pinpointing where a symbol is declared.
- When you simply need the definition point, not the entire code of a symbol.
- **Prefer this over raw text-search tools; the underlying code indexer provides exact, \
type-aware results, avoiding false positives from comments or similar strings.**

**Usage examples**
- **Exact name lookup** - to get the location of the symbol `xyz`, pass `xyz` as the `symbol_name_query`.
- **Wildcard search** - to retrieve every symbol that starts with `xyz`, use `xyz*` as the `symbol_name_query`.
- **Typed query** - to find a module named `xyz`, use `module:xyz` as `symbol_name_query` \
(or any other supported symbol type, e.g., `class:abc`).

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

A request for the location of `xyz` produces a response such as:

* File `the/path/to/file/with/symbol/definition/`, lines `100-150`

Each entry follows the same pattern: the file path, then the inclusive line range where the symbol is defined.
""")
@ToolConfirmationMessage("""
This tool will retrieve all places where one or more symbols appear in the project for the given query.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "symbol_name_query": {
      "type": "string",
      "description": "Exact name or wildcard query of the searched symbols."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["symbol_name_query"],
  "additionalProperties": true
}
""")
public class GetSymbolLocationsAITool extends PaginatedAITool {
    // Small token estimate, because each entry is only a file path and a line range, not a code
    // block.
    private final static int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 40;

    // Returns the unformatted snippets so that only their location part is used by the caller. A
    // null or empty lookup result is turned into a tool error that quotes the query.
    private List<CodeSnippet> computeSymbolLocationsInternal(BooleanSupplier isCanceled, JsonObject input) {
        // Gson's get returns null for an absent key, so a call without "symbol_name_query" fails
        // on this line.
        String symbolQuery = input.get("symbol_name_query").getAsString();

        // Same solver call as the definitions tool: Integer.MAX_VALUE is passed as the second
        // argument, and pagination happens later in the base class.
        List<CodeSnippet> codeSnippets = AISymbolSolver.INSTANCE.solveSymbol(symbolQuery, Integer.MAX_VALUE,
                AIToolUtils.INSTANCE.getToolCallProject(input), isCanceled);

        if (codeSnippets == null || codeSnippets.isEmpty()) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    String.format("Failed to retrieve symbol location for '%s' query! No symbol that matches this query was found.",
                            symbolQuery), 0));
        } else {
            return codeSnippets;
        }
    }

    // Maps each snippet to its location followed by a single line separator, since each entry fits
    // on one line. A snippet with a null location becomes an empty string rather than being
    // dropped. The list size therefore always equals the snippet count; for example, three
    // snippets where one has no location give two lines plus one empty string.
    public List<String> computeSymbolLocations(BooleanSupplier isCanceled, JsonObject input) {
        var symbolLocations = computeSymbolLocationsInternal(isCanceled, input);
        return symbolLocations.stream().map(cs -> {
            String locationString = cs.getLocationString();
            if (locationString == null) {
                return "";
            } else {
                return locationString + System.lineSeparator();
            }
        }).collect(Collectors.toList());
    }

    // A zero total produces a fixed failure text; otherwise the page is rendered with the "Symbols
    // Location" heading.
    @Override
    public String invoke(BooleanSupplier isCanceled, JsonObject input) {
        String response;

        var paginatedResult = computePaginatedResult(isCanceled, input, this::computeSymbolLocations);
        if(paginatedResult.getTotalElements() == 0) {
            response = "Failed to retrieve symbols location!";
        } else {
            response = paginatedResult.toString("Symbols Location");
        }

        return response;
    }

    // Confirmation text naming the actual query. It reads the same key as the computation and
    // fails the same way if the key is missing.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return "This tool will retrieve all places where one or more symbols appear in the project for the '%s' query.\nDo you want to continue?\n"
                .formatted(input.get("symbol_name_query").getAsString());
    }

    // Display label for this call, with the query in quotes.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
        return "Get Symbol Locations - '%s'".formatted(input.get("symbol_name_query").getAsString());
    }

    // Hands the small per-entry estimate to the paginated base class.
    @Override
    protected int getEstimatedResultTokensOnSingleEntry() {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }
}
