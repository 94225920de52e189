/*
 * Resolves the requested file to a path, refuses files the user has protected, asks every language
 * contributor for the identifiers it finds there and merges them into one list ordered by line,
 * then by name. Each identifier becomes one rendered line, and PaginatedAITool caches the full
 * list per input and returns one page of it. The path resolution and existence check run again for
 * the confirmation message and the display name, so a file that does not exist fails there as
 * well.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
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

/**
 * Tool that lists the identifiers declared in one file
 */
@ToolName("dvt_get_file_identifiers")
@ToolDisplayName("Get File Identifiers (DVT)")
@ToolDescription("""
Lists the identifiers declared in a file (design units, classes, functions, tasks, ports, parameters, fields, variables, signals, instances, constraints, macros, ...), each with its kind and the line where it is declared.

**When to use**

Use this tool to get an overview of a file without reading it, or to find the exact name and line of an identifier before calling tools that need them, such as *dvt_get_identifier_references*.

**Tool input**

* `file_name_or_path` - the file name, absolute path or relative (to project root directory) path of the file. **Prefer using absolute or relative paths, when possible.**

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total elements, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.

**Output format**

One line per identifier, in the order of declaration: the name, its kind and its line. Example:

```
- fifo : module, line 3
- clk : port, line 4
- DEPTH : parameter, line 6
```
""")
@ToolConfirmationMessage("""
This tool will retrieve the identifiers declared in the specified file.
Do you want to continue?
""")
@ToolNeedsConfirmation(false)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "file_name_or_path": {
      "type": "string",
      "description": "The file name, absolute path or relative (to project root directory) path of the file whose identifiers are listed."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["file_name_or_path"],
  "additionalProperties": true
}
""")
public class GetFileIdentifiersAITool extends PaginatedAITool {

	// Sets the page size in PaginatedAITool: a 5000-token page budget divided by 15 gives 333
	// identifiers per page.
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 15;

	/**
	 * One identifier declared in a file. The line is 1-based.
	 */
	public static record FileIdentifier(String name, String kind, int line) {

		@Override
		public String toString() {
			return "- %s : %s, line %d%n".formatted(name, kind, line);
		}
	}

	/**
	 * Returns the identifiers (or empty list) declared in the file, ordered by line
	 */
	public List<String> computeFileIdentifiers(BooleanSupplier isCanceled, JsonObject input) {
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		// Throws when the resolved path does not exist, before any contributor is asked.
		String fullPath = getFullPath(isCanceled, input, iProject);

		// A protected file ends the call with an internal error whose text tells the model never
		// to read or write it, so no identifiers are gathered.
		if (AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject)) {
			throw new AIInternalErrorException(
					new AIExceptionData(
							AIExceptionKind.INTERNAL_ERROR.KIND,
							String.format(
									"Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!", fullPath), 0));
		}

		// Each contributor answers only for files of its own language, so the lists do not overlap.
		List<FileIdentifier> identifiers = new ArrayList<>();
		for (IAILangContributor aiContributor : AILangContributorManager.INSTANCE.getContributors()) {
			List<FileIdentifier> languageIdentifiers = aiContributor.computeFileIdentifiers(iProject, fullPath);
			// A contributor may return null, which counts as no identifiers.
			if (languageIdentifiers != null) {
				identifiers.addAll(languageIdentifiers);
			}
		}

		// A fixed order keeps the same page number returning the same slice across calls.
		return identifiers.stream()
				.sorted(Comparator.comparingInt(FileIdentifier::line).thenComparing(FileIdentifier::name))
				.map(FileIdentifier::toString)
				.collect(Collectors.toList());
	}

	@Override
	public String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// computeFileIdentifiers runs only when the cache holds no list for this input without the
		// page; a canceled run's list is not cached.
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeFileIdentifiers);
		// An empty list gives zero total elements for any page of 1 or more, because the upper
		// page bound is only checked for non-empty lists.
		if (result.getTotalElements() == 0) {
			return "No identifiers found in file!";
		}

		// PaginatedResult renders the current page under this heading.
		return result.toString("File Identifiers");
	}

	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// Resolves and checks the path again, so a missing file throws here too; the full path is
		// shown to the user.
		File file = new File(getFullPath(isCanceled, input, AIToolUtils.INSTANCE.getToolCallProject(input)));
		return """
				This tool will retrieve the identifiers declared in the file given below.
				File: %s
				Do you want to continue?
				""".formatted(file.getPath());
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		File file = new File(getFullPath(isCanceled, input, AIToolUtils.INSTANCE.getToolCallProject(input)));
		// Only the last name element of the path is used, keeping the label short.
		return "Get File Identifiers - %s".formatted(file.getName());
	}

	private String getFullPath(BooleanSupplier isCanceled, JsonObject input, IProject iProject) {
		// The raw file_name_or_path argument is resolved against the call's project, with
		// isCanceled passed along to the lookup.
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(input.get("file_name_or_path").getAsString(),
				iProject, isCanceled);
		// Existence is checked on the resolved path, so the error message shows the path the
		// argument resolved to.
		if (!new File(fullPath).exists()) {
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
		}
		return fullPath;
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		// Divided into the page token budget by PaginatedAITool to get the number of identifiers
		// per page.
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}
}
