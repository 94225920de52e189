/*
 * Reports the definitions of the symbols that a named symbol depends on, as a paginated AI tool.
 * invoke passes computeSymbolDependencies to the inherited computePaginatedResult. That method
 * delegates to computeSymbolDependenciesInternal, which first resolves the name to named elements
 * through AISymbolSolver. It then gathers dependency sources for each element's declaration
 * through AISnippetSolver, and finally expands the deduplicated sources into Dependency objects in
 * one more AISnippetSolver call. Only a name that matches no element throws. A symbol with no
 * dependencies instead yields an empty list, and invoke answers that case with its "No
 * dependencies found" text.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AISymbolSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.DependenciesExpansionStrategy;
import ro.evvono.dvt.ai.model.Dependency;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

/**
 * Retrieves the definitions of the symbols that the named symbol depends on.
 */
@ToolName(value = "dvt_get_symbol_dependencies")
@ToolDisplayName("Get Symbol Dependencies (DVT)")
@ToolDescription("""
Finds all symbols that a given symbol relies on and returns, for each dependency, \
the file path, line range, and the complete source-code definition.

**What the tool returns**

A *symbol dependency* is any other symbol that appears in the definition of the target symbol, \
e.g., field types, parent class types, macros, parameter types, etc.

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
- To grasp how a piece of code is constructed, facilitating quick code comprehension.
- For impact analysis before undertaking a refactor; identify everything that would be affected by a change.
- To locate the exact definitions of types, macros, or other symbols referenced inside a given symbol.

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Usage examples**
- To retrieve the definitions of custom-type fields used in the class `xyz`, call the tool with `symbol_name = "xyz"`.
- To discover which macros a module `abcd` relies on, call the tool with `symbol_name = "abcd"`.
- To see the definitions of custom-type parameters inside a function that belongs to class `xyz`, call the tool with `symbol_name = "xyz"`.

**Output format**
Requesting the dependencies of a symbol `xyz` that depends on symbols `abc` and `def` yields a response such as:

* File `the/path/to/abc/definition`, lines `100-150`:
  ```
  first line of abc
  ...
  last line of abc
  ```
* File `the/path/to/def/definition`, lines `40-80`:
  ```
  first line of def
  ...
  last line of def
  ```
""")
@ToolConfirmationMessage("""
This tool will retrieve all dependencies of the given symbol.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "symbol_name": {
      "type": "string",
      "description": "Exact name of the symbol (e.g., class, module, ...) to return dependencies for."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["symbol_name"],
  "additionalProperties": true
}
""")
public class GetSymbolDependenciesAITool extends PaginatedAITool {
    // Token estimate for one dependency entry, returned by getEstimatedResultTokensOnSingleEntry.
    // Each entry carries a complete definition.
    private final static int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 500;

    // Passed to getDependenciesFromSources as its wrapping character count.
    private final static int DEPENDENCIES_WRAPPING_CHAR_COUNT = 150;
    // Character limit handed to getDependenciesFromSources, equal to 200,000.
    private final static int DEPENDENCIES_CHAR_COUNT_LIMIT = 200_000;

    // Produces the raw Dependency list without formatting. It throws AIToolErrorException when the
    // name resolves to null or to no elements, before any dependency work starts.
    private List<Dependency> computeSymbolDependenciesInternal(BooleanSupplier isCanceled, JsonObject input) {
        String symbolName = input.get("symbol_name").getAsString();
        // The project comes from the tool-call input, so lookups are scoped to the project of this
        // call.
        IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
        List<IRfNamedElement> namedElements = AISymbolSolver.INSTANCE.getNamedElementsByName(symbolName, iProject, isCanceled);
        if (namedElements == null || namedElements.isEmpty()) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                    String.format("Failed to retrieve dependencies for symbol '%s'. No symbol with this name was found.",
                            symbolName), 0));
        }
        // The LinkedHashSet drops sources that are repeated across several matched elements, as
        // judged by DependencySource's equals and hashCode. It also keeps first-seen order, so the
        // dependency order follows the order of namedElements.
        Set<DependencySource> dependencySources = new LinkedHashSet<>();

        for (IRfNamedElement namedElement : namedElements) {
            // Skip macros and resolve type aliases to the aliased type
            if (namedElement instanceof IMacroInfo) {
                // If every match is a macro, the set stays empty and an empty source list is
                // passed on below.
                continue;
            } else if (namedElement instanceof IRfTypeAliasElement typeAlias) {
                // The reassignment only affects this iteration. From here on, the aliased type's
                // declaration, editor position and language kind are used instead of the alias's
                // own.
                namedElement = typeAlias.getTranslatedType();
            }

            // The declaration serves both as the container to scan and as the source of the editor
            // position. The language kind lets the solver handle each element in its own language.
            List<DependencySource> namedElementDependencySources = AISnippetSolver.getInstance()
                    .getDependencySourcesForContainer(namedElement.getDeclaration(),
                            AIUtils.getInstance().getEditorPositionFromDefElement(namedElement.getDeclaration()),
                            namedElement.getLanguageKind(), isCanceled);

            // A null list from the solver is skipped, so one element without sources does not stop
            // the others from contributing.
            if (namedElementDependencySources != null) {
                dependencySources.addAll(namedElementDependencySources);
            }
        }

        // The set is copied into an ArrayList to supply a list. The ADAPTIVE strategy, the
        // wrapping count, the 2-character length of a blank-line separator and the overall
        // character limit are all passed along with the cancel check.
        return AISnippetSolver.getInstance().getDependenciesFromSources(new ArrayList<>(dependencySources),
                DependenciesExpansionStrategy.ADAPTIVE, DEPENDENCIES_WRAPPING_CHAR_COUNT,
                "\n\n".length(), DEPENDENCIES_CHAR_COUNT_LIMIT, isCanceled
        );
    }

    // Formats each dependency followed by two line separators. A null or empty dependency list
    // becomes an empty list rather than an error, which leads to invoke's zero-count branch.
    public List<String> computeSymbolDependencies(BooleanSupplier isCanceled, JsonObject input) {
        List<Dependency> symbolDependencies = computeSymbolDependenciesInternal(isCanceled, input);
        if (symbolDependencies != null && !symbolDependencies.isEmpty()) {
            return symbolDependencies.stream().map(sd -> sd.toString() + System.lineSeparator().repeat(2)).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    // A zero total means either that no dependency was found or that every match was skipped; both
    // cases get the same fixed text. Otherwise the page is rendered with the "Symbol Dependencies"
    // heading.
    @Override
    protected String invoke(BooleanSupplier isCanceled, final JsonObject input) {
        String response;

        var paginatedResult = computePaginatedResult(isCanceled, input, this::computeSymbolDependencies);
        if(paginatedResult.getTotalElements() == 0) {
            response = "No dependencies found for the given symbol!";
        } else {
            response = paginatedResult.toString("Symbol Dependencies");
        }

        return response;
    }

    // The confirmation text names the requested symbol. A missing "symbol_name" key fails here,
    // just as it does in the computation.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
        return "This tool will retrieve all dependencies of '%s'.\nDo you want to continue?\n"
                .formatted(input.get("symbol_name").getAsString());
    }

    // Display label for this call. Unlike the other two tools, it does not quote the name.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
        return "Get Symbol Dependencies - %s".formatted(input.get("symbol_name").getAsString());
    }

    // Hands the per-entry estimate to the paginated base class.
    @Override
    protected int getEstimatedResultTokensOnSingleEntry() {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }
}
