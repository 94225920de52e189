/*
 * Central catalogue of the fixed strings and numbers shared across the AI features, grouped by
 * concern into nested enums. Only the Commands enum has behaviour: each constant pairs a display
 * label with a command ID, and a static lookup maps a label back to its ID. Every other nested
 * enum has a single INSTANCE constant and holds no instance state; its public static final fields
 * are used as plain constants. None of these values change at runtime, so no call order or shared
 * mutable state is involved.
 */
package ro.evvono.dvt.ai;

/**
 * The single INSTANCE constant makes this enum a non-instantiable namespace; the nested types are
 * what callers actually reference.
 */
public enum AIConstants {
    INSTANCE;

    /**
     * Each constant's first argument is the human-readable label shown to users and the second is
     * the identifier used to invoke the command, so both must stay unique if the label lookup
     * below is to return the intended ID.
     */
    public enum Commands {
        OPEN_PROTECT_FILE("DVT AI: Open Protect File", "ro.evvono.dvt.ai.OpenProtectFile"),
        RUN_LAST_SESSION_IN_CHAT("DVT AI: Run Last Session in Chat", "ro.evvono.dvt.ai.RunLastSessionInChat"),
        SAVE_CHAT_SESSION_AS_BLUEPRINT("DVT AI: Save Chat Session as Blueprint", "ro.evvono.dvt.ai.SaveChatSessionAsBlueprint"),
        SHOW_ALL_COMMANDS("DVT AI: Show All Commands", "ro.evvono.dvt.ai.SelectCommand"),
        SHOW_CHAT_HISTORY("DVT AI: Show Chat History", "ro.evvono.dvt.ai.ShowHistory"),
        SHOW_LAST_CHAT_SESSION("DVT AI: Show Last Chat Session", "ro.evvono.dvt.ai.ShowConversation"),
        START_A_NEW_CHAT_SESSION("DVT AI: Start a New Chat Session", "ro.evvono.dvt.ai.OpenNewSession"),
        START_NEW_SESSION_FROM_BLUEPRINT("DVT AI: Start a New Session from Blueprint", "ro.evvono.dvt.ai.StartNewSessionFromBlueprint"),
        SEND_FILE_TO_PROMPT("DVT AI: Send File to Prompt", "ro.evvono.dvt.ai.SendFileToPrompt"),
        SEND_SELECTED_LINES_TO_PROMPT_AS_ANCHOR("DVT AI: Send Selected Lines to Prompt as Anchor", "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsAnchor"),
        SEND_SELECTED_LINES_TO_PROMPT_AS_CODE_BLOCK("DVT AI: Send Selected Lines to Prompt as Code Block", "ro.evvono.dvt.ai.sendSelectedLinesToPromptAsCodeBlock"),
        STOP_GENERATION("DVT AI: Stop Generation", "ro.evvono.dvt.ai.StopEditorGeneration"),
        EDIT_PREDEFINED_BLUEPRINT("DVT AI: Edit Predefined Blueprint", "ro.evvono.dvt.ai.editPredefinedBlueprint"),
        EDIT_PREDEFINED_PROMPT_SNIPPET("DVT AI: Edit Predefined Prompt Snippet", "ro.evvono.dvt.ai.editPredefinedPromptSnippet"),
        EDIT_CODE_COMPLETION_BLUEPRINT("DVT AI: Edit Code Completion Blueprint", "ro.evvono.dvt.ai.editCodeCompletionBlueprint"),
        CREATE_NEW_BLUEPRINT("DVT AI: Create New Blueprint", "ro.evvono.dvt.ai.createNewBlueprint"),
        CREATE_NEW_PROBLEM_AUTOCORRECT_BLUEPRINT("DVT AI: Create New Problem Auto-correct Blueprint", "ro.evvono.dvt.ai.CreateNewProblemAutocorrectBlueprint"),
        CREATE_NEW_PROFILE("DVT AI: Create New Profile", "ro.evvono.dvt.ai.createNewProfile"),
        CREATE_NEW_VERISSIMO_AUTOCORRECT_BLUEPRINT("DVT AI: Create New Verissimo Auto-correct Blueprint", "ro.evvono.dvt.ai.CreateNewVerissimoAutocorrectBlueprint"),
        CREATE_NEW_PROMPT_SNIPPET("DVT AI: Create New Prompt Snippet", "ro.evvono.dvt.ai.createNewPromptSnippet");

        /**
         * Compared by exact, case-sensitive string equality in getCommandIDFromCommandName, so any
         * change to a label's wording or its "DVT AI: " prefix changes what that lookup accepts.
         */
        private final String commandName;
        private final String commandID;

        Commands(String commandName, String commandID) {
            this.commandName = commandName;
            this.commandID = commandID;
        }

        public String getCommandID() {
            return commandID;
        }

        public String getCommandName() {
            return commandName;
        }

        /**
         * Scans the constants in declaration order and returns the ID of the first one whose label
         * equals the argument, for example "DVT AI: Stop Generation" yields
         * "ro.evvono.dvt.ai.StopEditorGeneration". An unknown or differently cased label yields
         * null, so callers must handle that; the argument must not be null, because equals is
         * called on it directly.
         */
        public static String getCommandIDFromCommandName(String commandName) {
            for (Commands command : values()) {
                if (commandName.equals(command.commandName)) {
                    return command.commandID;
                }
            }
    
            return null;
        }
    }

    /**
     * Holds the property name used for a property test; the string is matched by name elsewhere,
     * so renaming it breaks that match.
     */
    public enum PropertyTester {
        INSTANCE;
        public static final String DVT_IS_AI_ENABLED = "isAIEnabled";
    }

    /**
     * Keys under which settings are stored and read; changing a key string makes existing stored
     * values under the old key unreachable.
     */
    public enum Settings {
        INSTANCE;
        /**
         * These are compile-time constants, so Java inlines them into the classes that use them,
         * and those classes must be recompiled after any edit here.
         */
        public static final String LANGUAGE_MODELS = "DVT.AI.languageModels";
        public static final String EDITOR_INSERT_UNMODIFIED_REPLY = "DVT.AI.editor.insertUnmodifiedReply.enabled";
        public static final String ADD_GENERATED_CODE_WATERMARK = "DVT.AI.addGeneratedCodeWatermark.enabled";
        public static final String CLIPBOARD_PROMPT_SNIPPET = "DVT.AI.clipboardPromptSnippet.enabled";
        public static final String CODE_COMPLETION = "DVT.AI.codeCompletion.enabled";
        public static final String TOOLTIP_MARKUP_LANGUAGE = "DVT.tooltips.markupLanguage";
        public static final String SEND_KEY_PREFERENCE = "DVT.AI.chat.prompt.sendKey";
    }

    /**
     * String tags naming the context a session runs in; they are compared as exact strings, so
     * each must stay distinct from the others.
     */
    public enum SessionTarget {
        INSTANCE;
        public static final String CHAT = "chat";
        public static final String EDITOR = "editor";
        public static final String CODE_COMPLETION = "code-completion";
        public static final String PROBLEM_AUTOCORRECT = "problem-autocorrect";
        public static final String VERISSIMO_AUTOCORRECT = "verissimo-autocorrect";
        public static final String PROBLEM_EXPLAIN = "problem-explain";
        public static final String VERISSIMO_FAILURE_EXPLAIN = "verissimo-failure-explain";
        public static final String SPECADOR_LIVE_PREVIEW = "specador-live-preview";
        public static final String COMMIT_MESSAGE = "git-source-control";
    }
    

    /**
     * Identifiers for what to do with generated code; the values are lowercase hyphenated strings
     * and are matched verbatim.
     */
    public enum CodeActions {
        INSTANCE;
        public static final String INSERT_AT_CURSOR = "insert-at-cursor";
        public static final String INSERT_AT_CUROSR_AND_COMPARE = "insert-at-cursor-and-compare";
        public static final String COPY_TO_CLIPBOARD = "copy-to-clipboard";
        public static final String INSERT_IN_NEW_FILE = "insert-in-new-file";
    }

    /**
     * Names of prompt snippets as plain phrases, some including spaces; they are matched as whole
     * strings, so spacing and case matter.
     */
    public enum SnippetNames {
        INSTANCE;
        public static final String LANGUAGE = "language";
        public static final String SELECTED = "selected";
        public static final String EXAMPLES_OF = "examples of";
        public static final String USAGES_OF = "usages of";
        public static final String RECENT_CODE_SECTIONS = "recent code sections";
        public static final String RECENT_CODE_SECTIONS_FROM_OPEN_EDITORS = "recent code sections from open editors";
        public static final String OUTLINE_OF = "outline of";
        public static final String FILENAME_OF = "filename of";
        public static final String SYMBOL = "symbol";
        public static final String DESIGN_HIERARCHY = "design hierarchy";
        public static final String VERIFICATION_HIERARCHY = "verification hierarchy";
        public static final String PROBLEMS_FROM_SELECTED = "problems from selected";
        public static final String DEPENDENCIES_OF = "dependencies of";
        public static final String CODE_BEFORE_SELECTION = "code before selection";
        public static final String CODE_AFTER_SELECTION = "code after selection";
        public static final String CLIPBOARD = "clipboard";
        public static final String KIND_OF_SELECTED_CONTAINER = "kind of selected container";
        public static final String NAME_OF_SELECTED_CONTAINER = "name of selected container";
    }

    /**
     * Labels distinguishing the two kinds of symbol request.
     */
    public enum SymbolRequests {
        INSTANCE;
        public static final String AUTOCOMPLETE = "Symbol autocomplete";
        public static final String SOLVING = "Symbol solving";
    }


    /**
     * Mixes user-facing texts with numeric limits for problem auto-correct; the default blueprint
     * name and the dialog title currently hold the same text but are separate fields and can
     * diverge.
     */
    public enum ProblemAutocorrect {
        INSTANCE;
        public static final String PROBLEM_AUTOCORRECT_DEFAULT_BLUEPRINT_NAME = "Problem Auto-correct";
        public static final String PROBLEM_AUTOCORRECT_DIALOG_TITLE = "Problem Auto-correct";
        public static final String PROBLEM_AUTOCORRECT_ERROR = "Problem Auto-correct Error";
        public static final String BLUEPRINT_NOT_FOUND_ERROR_MSG = "Problem Auto-correct Error: No blueprint was found!";
        public static final String MODEL_NOT_FOUND_ERROR_MSG = "Problem Auto-correct Error: No model was found!";
        /**
         * Count of lines, as an int, taken around a reported problem.
         */
        public static final int NUMBER_OF_SURROUNDING_LINES_FOR_PROBLEMS = 3;
        /**
         * The unit is carried only by the name, so callers must pass it with a matching time unit
         * when waiting.
         */
        public static final int MODEL_AVAILABILITY_TIMEOUT_SECONDS = 10;
        public static final int GET_BLUEPRINTS_FOR_PROBLEM_REQUEST_TIMEOUT_SECONDS = 10;
    }

    public enum VerissimoAutocorrect {
        INSTANCE;
        /**
         * An int timeout whose unit again lives only in the name; it is far shorter than the
         * ten-unit waits above.
         */
        public static final int VERISSIMO_AUTOCORRECT_FUTURE_TIMEOUT_MILISECONDS = 100;
    }

}
