/*
 * Collects compilation problems for a list of files, optionally with warnings and linting
 * problems, and returns them as paged text. computeProblemsInternal first resolves and checks
 * every path, then checks protection and gathers each file's problems in input order.
 * computeProblems sorts them with PROBLEM_COMPARATOR and renders one string per problem. invoke
 * passes computeProblems to the paginated base class and picks the title and the empty-result
 * wording from the input. Of the two pre-invoke methods, only the display name checks that the
 * files exist.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.Problem;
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

/**
 * Tool that will retrieve compilation problems for files
 */
@ToolName("dvt_get_problems")
@ToolDisplayName("Get Problems (DVT)")
@ToolDescription("""
Gets compilation problems for a specific list of files. For each problem, the problem message, the line where it occurs and a 6-line context around the problem are provided.

**When to use**

Use this tool to identify source code compilation issues (errors, warnings).

Typical scenarios:

* Check that a file does not contain any errors after editing or creating it.
* Check that the source code still compiles after deleting a piece of code.

**Tool input**

* `file_names_or_paths` - the file names, absolute paths or relative (to project root directory) paths of the files to get problems for. **Prefer using absolute or relative paths, when possible.**
* `include_warnings` - a flag that controls whether warnings are included in the output of the tool. If set to false, only errors are included.

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

Suppose you use this tool to find problems in file `path/to/file.sv`, which contains only 1 UNDECLARED_IDENTIFIER error, on line 25. The output will be similar to this:

* UNDECLARED_IDENTIFIER: Identifier 'abc' is not declared
Problem location: file `path/to/file.sv`, line `25`
Problem type: error
Surrounding code:
```
context line 1 before line with problem
context line 2 before line with problem
context line 3 before line with problem
THE LINE CONTAINING THE PROBLEM
context line 1 after line with problem
context line 2 after line with problem
context line 3 after line with problem
```
""")
@ToolConfirmationMessage("""
This tool will retrieve all the compilation problems reported within the specified files.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "file_names_or_paths": {
      "type": "array",
      "items": {
	    "type": "string"
      },
	  "description": "The file names, absolute paths or relative (to project root directory) paths of the files to get problems for. Prefer using absolute or relative paths, when possible."
    },
    "include_warnings": {
	  "type": "boolean",
	  "nullable": true,
	  "description": "When set to true, both errors and warnings are included in the response. When set to false, only errors are included. Use 'false' unless instructed otherwise."
    },
    "include_linting_problems": {
	  "type": "boolean",
	  "nullable": true,
	  "description": "When set to true, linting problems are also included in the response. When set to false, only compilation problems are included. Use 'false' unless instructed otherwise."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["file_names_or_paths"],
  "additionalProperties": true
}
""")
public class GetProblemsAITool extends PaginatedAITool {

	// Per-entry token estimate returned to the paginated base class through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 150;

	private static final Comparator<Problem> PROBLEM_COMPARATOR =
			(p1, p2) -> {
				// When severities differ, the problem whose severity equals the string "error"
				// goes first; the comparison is case-sensitive.
				if (!p1.getSeverity().equals(p2.getSeverity())) {
					return p1.getSeverity().equals("error") ? -1 : 1;
				}

				// Paths compare as plain strings, so the order is lexicographic on the full path
				// text.
				if (!p1.getFilePath().equals(p2.getFilePath())) {
					return p1.getFilePath().compareTo(p2.getFilePath());
				}

				return Integer.compare(p1.getLine(), p2.getLine());
			};

	public List<Problem> computeProblemsInternal(BooleanSupplier isCanceled, JsonObject input) {
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		// If file_names_or_paths is absent, input.get returns null and the call fails before any
		// of the checks below.
		JsonArray fileNamesOrPaths = input.get("file_names_or_paths").getAsJsonArray();
		// Both flags default to false when absent, so by default only errors are returned, without
		// linting problems.
		boolean includeWarnings = SchemaUtils.INSTANCE.getOptionalBooleanMember(input, "include_warnings", false);
		boolean includeLintingProblems = SchemaUtils.INSTANCE.getOptionalBooleanMember(input, "include_linting_problems", false);
		// An empty array is a tool-call error rather than an empty result.
		if (fileNamesOrPaths.size() == 0) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "No files to retrieve problems from provided!", 0));
		}

		// Every path is resolved and checked for existence before any problems are fetched, so one
		// missing file anywhere in the list fails the whole call with nothing computed.
		List<String> fullPaths = new ArrayList<>();
		for (JsonElement element : fileNamesOrPaths) {
			String fileNameOrPath = element.getAsString();
			String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, iProject, isCanceled);
			File file = new File(fullPath);
			if (!file.exists()) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
			}

			fullPaths.add(fullPath);
		}

		List<Problem> result = new ArrayList<>();
		for (String fullPath : fullPaths) {
			// Protection is checked per file inside the gathering loop. A protected file aborts
			// the call with an internal error and discards the problems already gathered from
			// earlier files.
			if (AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject)) {
				throw new AIInternalErrorException(
						new AIExceptionData(
								AIExceptionKind.INTERNAL_ERROR.KIND,
								String.format(
										"Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!", fullPath), 0));
			}

			List<Problem> fileProblems = AIUtils.getInstance().getProblemsForFile(fullPath, iProject, includeWarnings, includeLintingProblems);
			// A null list from the lookup is treated as no problems for that file.
			if (fileProblems != null) {
				result.addAll(fileProblems);
			}
		}

		// Problems are still in input order here; sorting happens in computeProblems.
		return result;
	}

	/**
	 * Returns a list of problems (or empty list) found in a list of files
	 */
	public List<String> computeProblems(BooleanSupplier isCanceled, JsonObject input) {
		List<Problem> problems = computeProblemsInternal(isCanceled, input);
		if (problems == null || problems.isEmpty()) {
			return Collections.emptyList();
		}

		// Each rendered problem is followed by two line separators, so an empty line follows its
		// text.
		return problems.stream()
				.sorted(PROBLEM_COMPARATOR)
				.map(p -> p.toString() + System.lineSeparator().repeat(2))
				.collect(Collectors.toList());
	}

	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// The array is read here only to choose the wording. The singular or plural depends on the
		// number of requested files, not on problems, so one clean file gives "No problems found
		// in file!".
		JsonArray fileNamesOrPaths = input.get("file_names_or_paths").getAsJsonArray();
		boolean includeLintingProblems = SchemaUtils.INSTANCE.getOptionalBooleanMember(input, "include_linting_problems", false);
		
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeProblems);
		if (result.getTotalElements() == 0) {
			return "No problems found in " + (fileNamesOrPaths.size() == 1 ? "file" : "files") + "!";
		}
		// The title names linting only when linting problems were requested, matching what
		// computeProblemsInternal gathered.
		return result.toString(includeLintingProblems? "Compilation/Linting Problems" : "Compilation Problems");
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Uses only the number of entries, without resolving or checking them; three paths give
		// "...within 3 files." followed by the question on a new line.
		JsonArray fileNamesOrPaths = input.get("file_names_or_paths").getAsJsonArray();
		return "This tool will retrieve all the compilation problems reported within " + fileNamesOrPaths.size()
				+ (fileNamesOrPaths.size() == 1 ? " file" : " files") + ".\nDo you want to continue?";
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		// Repeats the empty-list and existence checks of computeProblemsInternal, so bad input is
		// rejected before the call is shown; protection is not checked here.
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		JsonArray fileNamesOrPaths = input.get("file_names_or_paths").getAsJsonArray();
		if (fileNamesOrPaths.size() == 0) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "No files to retrieve problems from provided!", 0));
		}

		List<String> fullPaths = new ArrayList<>();
		for (JsonElement element : fileNamesOrPaths) {
			String fileNameOrPath = element.getAsString();
			String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameOrPath, iProject, isCanceled);
			File file = new File(fullPath);
			if (!file.exists()) {
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
			}

			fullPaths.add(fullPath);
		}

		// A single file shows its bare name, so "/path/to/file.sv" gives "Get Problems in
		// 'file.sv'"; more files show only their count.
		if (fullPaths.size() == 1) {
			return "Get Problems in '%s'".formatted(new File(fullPaths.get(0)).getName());
		}

		return "Get Problems in " + fullPaths.size() + " files";
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
