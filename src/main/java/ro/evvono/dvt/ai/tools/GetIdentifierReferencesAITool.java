/*
 * Answers a request for every usage of one identifier by finding the tagged identifier in a file's
 * document and asking the indexer for the usages of the element found there. The input names a
 * file and one or more source lines in which the identifier is wrapped in the start and end tags.
 * computeIdentifierReferencesCodeSnippets checks the file and the tags, turns the tagged text into
 * a document offset, resolves the named element at that offset and expands its usage ranges into
 * snippets. computeIdentifierReferences sorts and renders those snippets, and invoke hands that
 * function to the paginated base class. The two pre-invoke methods repeat the file and tag checks
 * and pull the identifier text out with a regex, without touching the indexer.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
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
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Tool that retrieves the references of an identifier
 */
@ToolName("dvt_get_identifier_references")
@ToolDisplayName("Get Identifier References (DVT)")
@ToolDescription("""
Finds all usages of a specified identifier within the project and returns each usage with the file name, line range, and a 10-line context around the reference.

**When to use**

Use this tool for code comprehension, impact analysis before a refactor, or to trace data flow.
**It is more precise than a simple text search because it uses a code indexer, so choose this tool over simple text search / grep tools.**

Typical scenarios:

* Find where a field of a class is used.
* Find where a local variable of a function is used.
* Find where a function argument is referenced.
* Find where a struct member is used.

**Tool input**

* `file_name_or_path` - the file name, absolute path or relative (to project root directory) path of the file that contains the identifier definition. **Prefer using absolute or relative paths, when possible.**
* `identifier_surrounding_code` - the exact line (including leading / trailing whitespace) where the identifier appears, with the identifier wrapped in <IDENTIFIER> **and** </IDENTIFIER> tags. If that line occurs multiple times in the file, include additional surrounding lines to make the match unique. **Use entire lines only, leading / trailing whitespace included!**

Example: suppose you have the following code, in file '/path/to/file.sv':

```
  function new(string name, uvm_component parent);
    ...
  endfunction : new
```

To find all references for the `name` argument of the `new` function, call the tool with:

* `file_name_or_path: "path/to/file.sv"`
* `identifier_surrounding_code: "  function new(string <IDENTIFIER>name</IDENTIFIER>, uvm_component parent);"`

**IMPORTANT: Use the <IDENTIFIER> and </IDENTIFIER> tags around the identifier you want to search references for in the string passed as identifier_surrounding_code argument. Otherwise, the identifier will not be recognized.**

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

For each reference the tool returns a block similar to the following:

* File `the/path/to/file/with/identifier/references/`, lines `100-110`:

```
context line 1 before the reference
...
context line 5 before the reference
THE LINE CONTAINING THE REFERENCE TO xyz
context line 1 after the reference
...
context line 5 after the reference
```

Each block lists the file location, the range of lines displayed, and up to ten lines of surrounding code (five before and five after the reference).
""")
@ToolConfirmationMessage("""
This tool will retrieve all usages of the specified identifier within the project.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "file_name_or_path": {
	  "type": "string",
	  "description": "The file name, absolute path or relative (to project root directory) path of the file where the identifier is located."
    },
    "identifier_surrounding_code": {
	  "type": "string",
	  "description": "One or more lines that can be uniquely located in the file and contain the identifier to search references for, with the identifier marked by <IDENTIFIER> and </IDENTIFIER> tags."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["file_name_or_path", "identifier_surrounding_code"],
  "additionalProperties": true
}
""")
public class GetIdentifierReferencesAITool extends PaginatedAITool {

	// Per-entry token estimate returned to the paginated base class through
	// getEstimatedResultTokensOnSingleEntry; it is a fixed figure, not measured from the rendered
	// snippets.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 150;

	// Lines of context taken on each side of a usage, so one snippet spans at most five lines
	// before, the usage line and five lines after.
	private static final int NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES = 5;

	// The caller must wrap the identifier in this marker pair. The same constants drive the
	// presence check, the offset lookup and the regex in the pre-invoke methods, so changing them
	// changes the input contract given in the tool description.
	private static final String IDENTIFIER_START_TAG = "<IDENTIFIER>";
	private static final String IDENTIFIER_END_TAG = "</IDENTIFIER>";

	/**
	 * Returns the list of code snippets (or empty list) with code references to an identifier
	 */
	private List<CodeSnippet> computeIdentifierReferencesCodeSnippets(BooleanSupplier isCanceled, JsonObject input) {
		// The project comes from the tool input and is needed to resolve a bare file name or
		// relative path, to check protection and to find the project file below.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(input.get("file_name_or_path").getAsString(),
				iProject, isCanceled);
        // A missing file is reported as an internal error rather than as a tool-call error, unlike
        // the missing-tag case further down.
        if (!new File(fullPath).exists()) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
        }

		// This is checked before the document is loaded, so this call never reads the contents of
		// a protected file.
		if (AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject)) {
			throw new AIInternalErrorException(
					new AIExceptionData(
							AIExceptionKind.INTERNAL_ERROR.KIND,
							String.format(
									"Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!", fullPath), 0));
		}

		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, fullPath);
		IFile iFile = DVTFileUtils.getInstance().findProjectFile(iProject, fullPath);
		// Both are required: the document supplies the text the tagged code is matched against,
		// and the project file is what the editor position below is anchored to.
		if (document == null || iFile == null) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, 
					String.format("Failed to read file %s!", fullPath), 0));
		}

		String identifierSurroundingCode = input.get("identifier_surrounding_code").getAsString();
		// Only the presence of each tag is checked here; their order and count are left to the
		// offset lookup, whose failure shows up as a negative result.
		if (!identifierSurroundingCode.contains(IDENTIFIER_START_TAG) || !identifierSurroundingCode.contains(IDENTIFIER_END_TAG)) {
			throw new AIToolErrorException(
					new AIExceptionData(
							AIExceptionKind.TOOL_CALL_ERROR.KIND,
							String.format("Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!", IDENTIFIER_START_TAG, IDENTIFIER_END_TAG), 0));
		}

		// Maps the tagged code onto the document and returns the identifier's offset, so
		// resolution uses a position in the file's real text rather than in the caller's copy.
		int identifierOffset = AIToolsIndexerUtils.INSTANCE.getTaggedElemOffsetInDocument(
				document, identifierSurroundingCode, IDENTIFIER_START_TAG, IDENTIFIER_END_TAG);
		if (identifierOffset < 0) {
			throw new AIInternalErrorException(
					new AIExceptionData(
							AIExceptionKind.INTERNAL_ERROR.KIND,
							"Identifier could not be located!", 0));
		}

		// Resolves which declared element sits at that offset. A null result, or one without a
		// named element, means the offset did not land on an element the indexer knows, and both
		// cases give the same error.
		IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(
				new EditorPosition(iFile, identifierOffset));
		if (namedElementAndScope == null || namedElementAndScope.getIRfNamedElement() == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(
							AIExceptionKind.INTERNAL_ERROR.KIND,
							"Identifier could not be located!", 0));
		}

		// Usages are requested for a list holding just the resolved element, and the cancel
		// supplier is passed through so a long search can stop early.
		List<EditorRange> usagesRanges = AISnippetSolver.getInstance().getUsagesForNamedElements(
				new ArrayList<>(Arrays.asList(namedElementAndScope.getIRfNamedElement())), isCanceled);
		// Finding no usages is a normal outcome and yields an empty list, which invoke turns into
		// its not-found message.
		if (usagesRanges == null || usagesRanges.isEmpty()) {
			return Collections.emptyList();
		}

		// Each usage range is widened by the surrounding-line count into a code snippet.
		return AISnippetSolver.getInstance().getUsagesWithSurroundingLinesFromRanges(usagesRanges, NUMBER_OF_SURROUNDING_LINES_FOR_REFERENCES,
				Integer.MAX_VALUE, isCanceled);
	}

	/**
	 * Returns the list of snippets with code references to an identifier
	 */
	public List<String> computeIdentifierReferences(BooleanSupplier isCanceled, JsonObject input) {
		// Validation failures in the helper propagate as exceptions; only a null or empty result
		// becomes an empty list here.
		List<CodeSnippet> identifierReferencesCS = computeIdentifierReferencesCodeSnippets(isCanceled, input);
		if (identifierReferencesCS == null || identifierReferencesCS.isEmpty()) {
			return Collections.emptyList();
		}

		// Snippets are ordered with the shared snippet comparator, and each rendered entry ends
		// with two line separators, so an empty line follows its text.
		return identifierReferencesCS.stream()
				.sorted(CodeSnippet.DEFAULT_CODE_SNIPPETS_COMPARATOR)
				.map(ir -> ir.toString() + System.lineSeparator().repeat(2))
				.collect(Collectors.toList());
	}

	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// computeIdentifierReferences returns the full sorted list; the base class receives it as
		// a function together with the input, which carries the optional page number.
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeIdentifierReferences);
		// A zero total produces a fixed message instead of an empty titled page.
		if (result.getTotalElements() == 0) {
			return "No identifier reference found!";
		}

		return result.toString("Identifier References");
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Repeats the project, path and tag checks of the main computation so that bad input fails
		// before the user is asked. The protection check and the indexer lookup are not part of
		// this step.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(input.get("file_name_or_path").getAsString(),
				iProject, isCanceled);
		File file = new File(fullPath);
        if (!file.exists()) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
        }

		String identifierSurroundingCode = input.get("identifier_surrounding_code").getAsString();
		if (!identifierSurroundingCode.contains(IDENTIFIER_START_TAG) || !identifierSurroundingCode.contains(IDENTIFIER_END_TAG)) {
			throw new AIToolErrorException(
					new AIExceptionData(
							AIExceptionKind.TOOL_CALL_ERROR.KIND,
							String.format("Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!", IDENTIFIER_START_TAG, IDENTIFIER_END_TAG), 0));
		}

		// Non-greedy capture between the first start tag and the nearest end tag after it; for "
		// function new(string <IDENTIFIER>name</IDENTIFIER>, uvm_component parent);" group 1 is
		// "name". Because "." does not match line breaks by default, tags split across lines give
		// no match, and the identifier stays empty.
		String regex = "%s(.*?)%s".formatted(IDENTIFIER_START_TAG, IDENTIFIER_END_TAG);
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(identifierSurroundingCode);

		String identifier = "";
		if (matcher.find()) {
			identifier = matcher.group(1);
		}

		// file.getPath() shows the resolved full path, whereas the display name shows only the
		// file name.
		return """
				This tool will retrieve all usages of the identifier given below within the project.
				Identifier: %s
				Identifier Location: %s
				Do you want to continue?
				""".formatted(identifier, file.getPath());
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		// Uses the same validation and identifier extraction as the confirmation message; only the
		// returned text differs.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(input.get("file_name_or_path").getAsString(),
				iProject, isCanceled);
		File file = new File(fullPath);
        if (!file.exists()) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
        }

		String identifierSurroundingCode = input.get("identifier_surrounding_code").getAsString();
		if (!identifierSurroundingCode.contains(IDENTIFIER_START_TAG) || !identifierSurroundingCode.contains(IDENTIFIER_END_TAG)) {
			throw new AIToolErrorException(
					new AIExceptionData(
							AIExceptionKind.TOOL_CALL_ERROR.KIND,
							String.format("Argument identifier_surrounding_code does not contain %s and %s tags to mark the identifier!", IDENTIFIER_START_TAG, IDENTIFIER_END_TAG), 0));
		}

		String regex = "%s(.*?)%s".formatted(IDENTIFIER_START_TAG, IDENTIFIER_END_TAG);
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(identifierSurroundingCode);

		String identifier = "";
		if (matcher.find()) {
			identifier = matcher.group(1);
		}

		// For example, "/path/to/file.sv" with identifier "name" gives "Get Identifier References -
		// file.sv:name".
		return "Get Identifier References - %s:%s".formatted(file.getName(), identifier);
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
