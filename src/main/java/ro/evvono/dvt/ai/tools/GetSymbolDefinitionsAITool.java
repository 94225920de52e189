/*
 * Exposes symbol-definition lookup as a paginated AI tool. invoke passes computeSymbolDefinitions
 * as a method reference to the inherited computePaginatedResult, then turns the paginated result
 * into the reply text. computeSymbolDefinitions resolves the query through AISymbolSolver against
 * the project taken from the tool-call input. It formats every matching snippet and throws
 * AIToolErrorException when nothing matches. The two pre-invoke methods build per-call texts
 * around the same query, and the per-entry token estimate reaches the base class through
 * getEstimatedResultTokensOnSingleEntry.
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
 * Retrieves the definition of the named symbol
 */
@ToolName(value = "dvt_get_symbol_definitions")
@ToolDisplayName("Get Symbol Definitions (DVT)")
@ToolDescription("""
Finds the full source-code definitions of one or more symbols that match a given query,\
 returning the file path, line range, and the complete code block for each definition.

**Supported symbol types**
* class
* module
* interface
* macro
* file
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
- To obtain the exact declarations of one or more symbols for quick code comprehension.
- For impact analysis before a refactor, letting you see every place a type, macro, or other construct is defined.
- To trace data-flow or control-flow by locating the source of structures, interfaces, modules, etc.
- **Prefer this over raw text-search tools; the underlying code indexer provides exact, \
type-aware results, avoiding false positives from comments or similar strings.**

**Usage examples**
- **Exact name lookup** - Retrieve the definition of `xyz` by passing `xyz` as `symbol_name_query`.
- **Wildcard lookup** - Find all definitions whose names start with `xyz` by passing `xyz*` as `symbol_name_query`.
- **Typed query** - Locate the definition of a specific kind of symbol, e.g., `module:xyz`, `class:abc`.
- **File contents** - Retrieve the full contents of files, e.g., `file:/projects/src/component/*.sv` to get every SystemVerilog file in that directory.

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

A request for the definition of `xyz` yields a response similar to:

* File `the/path/to/xyz/definition/`, lines `100-150`:
  ```
  first line of xyz
  ...
  last line of xyz
  ```

Each entry follows the same pattern: file path, inclusive line range, and the quoted source-code block that constitutes the symbol's definition.
""")
@ToolConfirmationMessage("""
This tool will retrieve all source-code definitions of the symbol(s) that match a given query.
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
public class GetSymbolDefinitionsAITool extends PaginatedAITool {
    // Token estimate for one definition entry. It is much larger than the 40 used by the locations
    // tool because each entry here carries a full code block rather than just a path and line
    // range.
    private final static int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 500;

    // Returns one string per matching snippet. It throws instead of returning an empty list, so an
    // unmatched query reaches the caller as a tool error rather than as an empty page.
    public List<String> computeSymbolDefinitions(BooleanSupplier isCanceled, JsonObject input) {
        // Relies on the schema-required key being present: Gson's get returns null for an absent
        // key, and this line then fails with a NullPointerException.
        String symbolQuery = input.get("symbol_name_query").getAsString();

        // Integer.MAX_VALUE is passed as the second argument and the cancel check is forwarded to
        // the solver; splitting the results into pages happens afterwards in the base class, not
        // here.
        List<CodeSnippet> codeSnippets = AISymbolSolver.INSTANCE.solveSymbol(symbolQuery, Integer.MAX_VALUE,
                AIToolUtils.INSTANCE.getToolCallProject(input), isCanceled);

        // A null result and an empty result are treated the same, and both produce an error
        // message that quotes the original query.
        if (codeSnippets == null || codeSnippets.isEmpty()) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    String.format("Failed to retrieve symbol definition for '%s' query! No symbol that matches this query was found.",
                            symbolQuery), 0));
        } else {
            // Each snippet's toString is followed by two line separators so that entries stay
            // apart once a page joins them. For example, snippets A and B become "A\n\n" and
            // "B\n\n" on a platform whose separator is "\n".
            return codeSnippets.stream().map(cs -> cs.toString() + System.lineSeparator().repeat(2)).collect(Collectors.toList());
        }
    }

    // A zero total element count produces a fixed failure text instead of an empty page; otherwise
    // the result's toString is called with the "Symbols Definition" heading.
    @Override
    public String invoke(final BooleanSupplier isCanceled, final JsonObject input) {
        String response;

        var paginatedResult = computePaginatedResult(isCanceled, input, this::computeSymbolDefinitions);
        if(paginatedResult.getTotalElements() == 0) {
            response = "Failed to retrieve symbols definition!";
        } else {
            response = paginatedResult.toString("Symbols Definition");
        }

        return response;
    }

    // Unlike the static annotation text, this message names the actual query. It reads the same
    // key as computeSymbolDefinitions, so a missing key fails here in the same way.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return "This tool will retrieve all source-code definitions of the symbol(s) that match the '%s' query.\nDo you want to continue?\n"
                .formatted(input.get("symbol_name_query").getAsString());
    }

    // Display label for this call, with the query in quotes.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
        return "Get Symbol Definitions - '%s'".formatted(input.get("symbol_name_query").getAsString());
    }

    // Hands the per-entry estimate defined above to the paginated base class.
    @Override
    protected int getEstimatedResultTokensOnSingleEntry() {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }
}
