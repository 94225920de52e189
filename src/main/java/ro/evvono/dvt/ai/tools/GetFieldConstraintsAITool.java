/*
 * Finds every constraint that applies to one field in a verification source file and returns them
 * as pages of text for an AI tool call. computeFieldConstraints first resolves and validates the
 * input file. It then finds the field's offset from the tagged surrounding code, resolves the
 * element at that offset and asks the contributor for that element's language for the constraint
 * locations. Each location is rendered with its nearby source lines by
 * convertLocationToResultString. invoke passes computeFieldConstraints to the inherited
 * computePaginatedResult and formats the page it gets back.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The annotations register the tool under the name dvt_get_field_constraints and give its
 * description and JSON input schema; file_name_or_path and field_surrounding_code are required,
 * while page is nullable.
 */
@ToolName("dvt_get_field_constraints")
@ToolDisplayName("Get Field Constraints (DVT)")
@ToolDescription("Constraints are crucial for RTL verification. Their purpose is to put restrictions over randomized input data feed to the DUT.\n" +
        "This tool fetches all of the constraints associated with a field. For each constraint, the location and 1-line context around the constraint are provided.\n\n" +
        "**When to use**\n" +
        "* Understand field behavior - Quickly see what valid values a randomized field can take without manually reading through constraint blocks.\n" +
        "* Debug constraint violations - When a randomization fails, identify all constraints that may conflict or overconstrain the field.\n" +
        "* Verify constraint completeness - Ensure all necessary constraints exist for a field (e.g. alignment, range, cross-field dependencies).\n\n" +
        "**Tool input**\n\n" +
        "* `file_name_or_path` - the file name, absolute path or relative (to project root directory) path of the file that contains the field definition. **Prefer using absolute or relative paths, when possible.**\n" +
        "* `field_surrounding_code` - the exact line (including leading / trailing whitespace) where the field appears, with the field wrapped in <FIELD> **and** </FIELD> tags. If that line occurs multiple times in the file, include additional surrounding lines to make the match unique. **Use entire lines only, leading / trailing whitespace included!**\n\n" +
        "Example: suppose you have the following code, in file '/path/to/file.sv':\n\n" +
        "```\n" +
        "  virtual function void build();\n" +
        "    char_len = uvm_reg_field::type_id::create(\"char_len\");\n" +
        "\t...\n" +
        "  endfunction : build\n" +
        "```\n\n" +
        "To find all constraints for the `char_len` field, call the tool with:\n\n" +
        "* `file_name_or_path`: \"path/to/file.sv\"\n" +
        "* `field_surrounding_code`: \"  <FIELD>char_len</FIELD> = uvm_reg_field::type_id::create(\"char_len\");\"\n\n" +
        "**IMPORTANT: Use the <FIELD> and </FIELD> tags around the field you want to search constraints for in the string passed as field_surrounding_code argument. Otherwise, the field will not be recognized.**\n\n" +
        "**Important**\n\n" +
        "- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.\n" +
        "- Each page includes metadata such as total elements, total pages, current page, and page size.\n" +
        "- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.\n" +
        "```\n")
@ToolNeedsConfirmation(false)
@ToolInputSchema("{\n" +
        "  \"type\": \"object\",\n" +
        "  \"properties\": {\n" +
        "    \"file_name_or_path\": {\n" +
        "\t  \"type\": \"string\",\n" +
        "\t  \"description\": \"The file name, absolute path or relative (to project root directory) path of the file where the field is located.\"\n" +
        "    },\n" +
        "    \"field_surrounding_code\": {\n" +
        "\t  \"type\": \"string\",\n" +
        "\t  \"description\": \"One or more lines that can be uniquely located in the file and contain the field to search constraints for, with the field marked by <FIELD> and </FIELD> tags.\"\n" +
        "    },\n" +
        "    \"page\": {\n" +
        "      \"type\": \"number\",\n" +
        "      \"nullable\": true,\n" +
        "      \"description\": \"The page number to request. Pages start at 1.\"\n" +
        "    }\n" +
        "  },\n" +
        "  \"required\": [\"file_name_or_path\", \"field_surrounding_code\"],\n" +
        "  \"additionalProperties\": true\n" +
        "}\n")
public class GetFieldConstraintsAITool extends PaginatedAITool {
    // Fixed text that getPreInvokeConfirmationMessage returns whatever the input.
    static final String CONFIRMATION_MESSAGE = "This tool will retrieve the list of constraints assoiciated to the provided field.\nDo you want to continue?\n";

    // Returned by getEstimatedResultTokensOnSingleEntry as the token estimate for one rendered
    // constraint entry.
    private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 60;

    // Both tags must appear in field_surrounding_code; they bracket the field identifier whose
    // offset is searched for.
    private static final String FIELD_START_TAG = "<FIELD>";
    private static final String FIELD_END_TAG = "</FIELD>";

    // Pairs a file path with a line number for one constraint; the language contributor produces
    // these and convertLocationToResultString renders them.
    public static class ConstraintLocation {
        private String filePath;
        private int line;

        public ConstraintLocation(String filePath, int line) {
            this.filePath = filePath;
            this.line = line;
        }

        /**
         * Ends with a line separator so that the "Surrounding code" label appended after it starts
         * on its own line.
         */
        @Override
        public String toString() {
            return "Constraint location: file `" + filePath + "`, line `" + line + "`" + System.lineSeparator();
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public int getLine() {
            return line;
        }

        public void setLine(int line) {
            this.line = line;
        }
    }

    @Override
    protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
        // Passes computeFieldConstraints as the producer of the full list of entries, along with
        // the input that may hold the requested page.
        PaginatedResult<String> result = computePaginatedResult(isCanceled, input, this::computeFieldConstraints);

        // An empty result gets a fixed message instead of an empty page.
        if (result.getTotalElements() == 0) {
            return "No constraints found!";
        }

        return result.toString("Field Constraints");
    }

    // Any failed step throws instead of returning. Missing files, protected files, unreadable
    // documents, unlocatable fields or elements and unsupported languages raise
    // AIInternalErrorException, while missing tags raise AIToolErrorException.
    private List<String> computeFieldConstraints(BooleanSupplier isCanceled, JsonObject input) {
        // The project chosen from the input is used for path resolution, the protection check,
        // document lookup and later for each constraint's file lookup.
        IProject iProject= AIToolUtils.INSTANCE.getToolCallProject(input);

        // The argument may be a bare file name, an absolute path or a path relative to the project
        // root; all three are turned into an absolute path here.
        String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
                input.get("file_name_or_path").getAsString(), iProject, isCanceled);
        // Existence is checked before the protection check, so a missing file is reported as
        // missing even if it would also be protected.
        if (!(new File(fullPath).exists())) {
            throw new AIInternalErrorException(
                    new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("File %s does not exist!", fullPath), 0));
        }
        // Protected files are rejected before their contents are loaded.
        if (AIProtectManager.INSTANCE.isFileProtected(fullPath, iProject)) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
                    String.format("Failed to read file '%s'. Access to this file is restricted by the user. NEVER try to read or write this file!", fullPath), 0));
        }

        IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, fullPath);
        IFile iFile = DVTFileUtils.getInstance().findProjectFile(iProject, fullPath);

        // Both objects are needed: the document to search the tagged text in, and the IFile to
        // build the EditorPosition.
        if (document == null || iFile == null) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, String.format("Failed to read file %s!", fullPath), 0));
        }

        String fieldSurroundingCode = input.get("field_surrounding_code").getAsString();
        // Only the presence of each tag is checked here; their order and pairing are left to the
        // offset lookup.
        if (!fieldSurroundingCode.contains(FIELD_START_TAG) || !fieldSurroundingCode.contains(FIELD_END_TAG)) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, String.format("Argument field_surrounding_code does not contain %s and %s tags to mark the identifier!", FIELD_START_TAG, FIELD_END_TAG), 0));
        }

        // Gives the document offset of the tagged identifier; a negative value means the
        // surrounding code could not be matched.
        int fieldOffsetInDocument = AIToolsIndexerUtils.INSTANCE.getTaggedElemOffsetInDocument(document, fieldSurroundingCode, FIELD_START_TAG, FIELD_END_TAG);
        if (fieldOffsetInDocument < 0) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Field could not be located!", 0));
        }

        // Resolves the element and scope at the field's offset, which is the element the
        // constraints are looked up for.
        IRfNamedElementAndScope namedElementAndScope = AIUtils.getInstance().getNamedElementAndScopeAtEditorPosition(new EditorPosition(iFile, fieldOffsetInDocument));
        if (namedElementAndScope == null || namedElementAndScope.getIRfNamedElement() == null) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Identifier could not be located!", 0));
        }

        // The element's language picks the contributor, so constraint search works only for
        // languages that have a registered contributor.
        LanguageKind languageKind = namedElementAndScope.getLanguageKind();
        IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
        if (aiContributor == null) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Could not find language contributor", 0));
        }

        // The contributor returns the locations; their order is kept in the output.
        List<ConstraintLocation> constraints = aiContributor.computeConstraints(namedElementAndScope.getIRfNamedElement());

        // Each location becomes one list entry ending in two line separators, so entries on a page
        // are split by a blank line.
        return constraints.stream().map(c -> convertLocationToResultString(iProject, c) + System.lineSeparator().repeat(2))
                .collect(Collectors.toList());
    }

    // Renders the location followed by the lines just before and after it as a code block
    private String convertLocationToResultString(IProject project, ConstraintLocation location) {
        // The constraint may be in a different file from the field, so its file is looked up again
        // from the location's own path within the same project.
        IFile file = DVTFileUtils.getInstance().findProjectFile(project, location.getFilePath());
        String linesFromFile = DVTFileUtils.getInstance().getLinesFromFile(file, Math.max(location.getLine() - 1, 1), location.getLine() + 1, null);
        // The output is a list item with the location text, then the fetched lines in a fenced
        // block; linesFromFile goes straight before the closing fence.
        return "* " + location.toString() + "Surrounding code:\n```\n" + linesFromFile + "```";
    }

    // Both arguments are ignored; the message is the same for every call.
    @Override
    public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject json) {
        return CONFIRMATION_MESSAGE;
    }

    // A short fixed title, independent of the input.
    @Override
    public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject json) {
        return "Get Field Constraints";
    }

    // Gives the base paginated tool the per-entry token estimate.
    @Override
    protected int getEstimatedResultTokensOnSingleEntry() {
        return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
    }
}
