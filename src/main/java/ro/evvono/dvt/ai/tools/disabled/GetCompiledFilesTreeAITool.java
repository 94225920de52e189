/*
 * Gathers the compiled-file trees that each language contributor reports for the tool call's
 * project and merges them into one multi-root tree. Language headings are added only when more
 * than one language has files. The tree is flattened into one string per node, optionally narrowed
 * by a glob filter, and the list is handed to the paginating base class, which builds the page
 * text in invoke.
 */
package ro.evvono.dvt.ai.tools.disabled;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.FileSystems;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.PaginatedAITool;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.ai.tools.pagination.utils.FlattenedTreeElement;
import ro.evvono.dvt.ai.tools.pagination.utils.MultiRootTreeFlattener;
import ro.evvono.dvt.utils.DVTFileUtils;

@ToolName("dvt_get_compiled_files_tree")
@ToolDisplayName("Get Compiled Files Tree (DVT)")
@ToolDescription("Returns the **absolute paths** of all files that DVT has compiled, arranged in a **hierarchical tree** that reflects the true include-dependency structure of the project.\n\n" +
		"For languages that support `include` statements (e.g., SystemVerilog), the tree is built from the top-level source files down through each `include`.\n" +
		"For languages without includes (e.g., VHDL) the result is a **single-level list** of all compiled files.\n" +
		"In mixed-language projects the output is separated by language headings (SystemVerilog, VHDL, \u2026).\n\n" +
		"**When to use**\n\n" +
		"- Quickly grasp the **overall layout** of a running project.\n" +
		"- Identify **file dependencies** and the ripple-effect of a change (refactoring impact analysis).\n" +
		"- Aid any tooling that needs to navigate or visualize the source-code graph.\n" +
		"- When you need an accurate, ready-to-parse view of the compiled file hierarchy for analysis, documentation, or automated refactoring.\n\n" +
		"**Important**\n\n" +
		"- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n" +
		"- Each page includes metadata such as total elements, total pages, current page, and page size.\n" +
		"- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n\n" +
		"**Output format - examples**\n\n" +
		"* SystemVerilog project (2 top files, `file1.sv` and `file2.sv`, `file1.sv` includes `file3.sv`)\n" +
		"```\n" +
		"- /absolute/path/of/file1.sv\n" +
		"  -  /absolute/path/of/file3.sv\n" +
		"- /absolute/path/of/file2.sv\n" +
		"```\n\n" +
		"* VHDL project (3 files, no includes)\n" +
		"```\n" +
		"- /absolute/path/of/file1.vhdl\n" +
		"- /absolute/path/of/file2.vhdl\n" +
		"- /absolute/path/of/file3.vhdl\n" +
		"```\n\n" +
		"* Mixed project (SystemVerilog + VHDL, `file2.sv` includes `file5.sv`)\n" +
		"```\n" +
		"- SystemVerilog\n" +
		"  - /absolute/path/of/file1.sv\n" +
		"  - /absolute/path/of/file2.sv\n" +
		"    - /absolute/path/of/file5.sv\n" +
		"- VHDL\n" +
		"  - /absolute/path/of/file3.vhdl\n" +
		"  - /absolute/path/of/file4.vhdl\n" +
		"```\n")
@ToolConfirmationMessage(GetCompiledFilesTreeAITool.CONFIRMATION_MESSAGE)
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" +
		"  \"type\": \"object\",\n" +
		"  \"properties\": {\n" +
		"  \"filter\": {\n" +
		"      \"type\": \"string\",\n" +
		"      \"nullable\": true,\n" +
		"      \"description\": \"Glob pattern to filter out matching file paths (e.g., '**/apb/**' for searching paths that contain the 'apb' path segment, '**/*.svh' for searching files with the '.svh' extension).\"\n" +
		"    },\n" +
		"    \"page\": {\n" +
		"      \"type\": \"number\",\n" +
		"      \"nullable\": true,\n" +
		"      \"description\": \"The page number to request. Pages start at 1.\"\n" +
		"    }\n" +
		"  },\n" +
		"  \"additionalProperties\": false\n" +
		"}\n")
public class GetCompiledFilesTreeAITool extends PaginatedAITool {
	// Per-entry token estimate that the paginating base class receives through
	// getEstimatedResultTokensOnSingleEntry.
	private static final int ESTIMATED_RESULT_TOKNES_ON_SINGLE_ENTRY = 40;

	// Annotation arguments must be compile-time constants, so this literal is shared by the
	// ToolConfirmationMessage annotation and getPreInvokeConfirmationMessage.
	static final String CONFIRMATION_MESSAGE = "This tool will retrieve the tree of compiled files.\nDo you want to continue?\n";

	public GetCompiledFilesTreeAITool() {
		super();
	}

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// The flattening method is passed as a method reference, so the base class decides when to
		// build the full list before slicing out the requested page.
		PaginatedResult<String> result = computePaginatedResult(isCanceled, input,
				this::computeCompiledFilesTreeFlatten);

		// A zero total, whether there are no contributors, only empty trees or a filter that
		// matched nothing, yields this fixed message instead of an empty page.
		if (result.getTotalElements() == 0) {
			return "No DVT compiled files were found for the given input!";
		}

		return result.toString("Compiled Files");
	}

	/**
	 * Compute the hierarchical (tree) view of compiled files.
	 *
	 */
	private MultiRootTree computeCompiledFilesTree(final BooleanSupplier isCanceled, final JsonObject input) {
		MultiRootTree resultTree = null;

		// EnumMap iterates in LanguageKind declaration order, so headings follow the enum and not
		// contributor order. A later contributor reporting the same language replaces the earlier
		// entry.
		final Map<LanguageKind, List<TreeElement>> languageToRoots = new EnumMap<>(LanguageKind.class);
		for (final IAILangContributor aiContributor : AILangContributorManager.INSTANCE.getContributors()) {
			final List<TreeElement> languageRoots = aiContributor
					.getCompiledFilesTree(AIToolUtils.INSTANCE.getToolCallProject(input));
			// Contributors returning null or an empty list are skipped so they produce no empty
			// heading.
			if (languageRoots != null && !languageRoots.isEmpty()) {
				languageToRoots.put(aiContributor.getLanguage(), languageRoots);
			}
		}

		if (languageToRoots.isEmpty()) {
			return null; // model will receive "No DVT compiled files were found for the given input!";
		}

		// With a single language its roots become the top level directly, so a VHDL-only project
		// with three files gives three top-level entries and no heading.
		if (languageToRoots.size() == 1) {
			resultTree = new MultiRootTree(new ArrayList<>(languageToRoots.values()).get(0));
		} else {
			// With several languages each language's roots are wrapped under a node labelled with
			// its view name, giving one heading per language.
			final List<TreeElement> roots = new ArrayList<>();
			for (final Map.Entry<LanguageKind, List<TreeElement>> entry : languageToRoots.entrySet()) {
				roots.add(new TreeElement(entry.getKey().getViewName(), entry.getValue()));
			}
			resultTree = new MultiRootTree(roots);
		}

		return resultTree;
	}

	public List<String> computeCompiledFilesTreeFlatten(final BooleanSupplier isCanceled, final JsonObject input) {
		final MultiRootTree compiledFilesTree = computeCompiledFilesTree(isCanceled, input);

		final List<FlattenedTreeElement> compiledFiles = MultiRootTreeFlattener.flatten(compiledFilesTree);
		// Without a filter every flattened node is kept, headings included.
		String filter = getFilter(input);
		if (filter == null) {
			return compiledFiles.stream().map(cf -> cf.toString()).collect(Collectors.toList());
		}

		// Glob syntax treats a backslash as an escape, so a path like C:\work\*.sv becomes
		// C:\\work\\*.sv and each backslash then matches a literal one.
		if (DVTFileUtils.getInstance().pathStartsWithADriveLetter(filter)) {
			// Special handling for filters that start with a drive letter on Windows
			// In this case, replace backslashes with double backslashes to escape them
			filter = filter.replace("\\", "\\\\");
		}

		// The glob prefix selects glob syntax. A malformed pattern makes getPathMatcher throw, and
		// that exception is not caught here.
		final PathMatcher pathMatcher = FileSystems.getDefault().getPathMatcher("glob:" + filter);
		return compiledFiles.stream().filter(cf -> {
			// Keep language nodes, these are the ones that contain vlog, vhdl etc.
			if (cf.getLabel().equals(LanguageKind.VLOG.VIEW_NAME)
					|| cf.getLabel().equals(LanguageKind.VHDL.VIEW_NAME)
					|| cf.getLabel().equals(LanguageKind.E.VIEW_NAME)) {
				return true;
			} else {
				// Each node is tested on its own label, so an included file can stay while the
				// file that includes it is filtered out.
				final String path = cf.getLabel();
				return pathMatcher.matches(Paths.get(path));
			}
		}).map(cf -> cf.toString()).collect(Collectors.toList());
	}

	// Returns null when input has no filter member. Any exception, such as getAsString failing on
	// a JSON null or an object, is also turned into null, which means no filtering.
	private String getFilter(JsonObject input) {
		try {
			final JsonElement filterElement = input.get("filter");
			if (filterElement == null) {
				return null;
			}
			return filterElement.getAsString();
		} catch (Exception e) {
			return null;
		}
	}

	// Returns the same constant text the annotation declares, whatever the input.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return GetCompiledFilesTreeAITool.CONFIRMATION_MESSAGE;
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Compiled Files Tree";
	}

	// Supplies the per-entry estimate so the base class can work out page sizes for this tool's
	// output.
	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKNES_ON_SINGLE_ENTRY;
	}
}
