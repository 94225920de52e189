// Stand-in for the host IDE's class ro.evvono.dvt.ui.preferences.PrefConst.
package ro.evvono.dvt.ui.preferences;

/**
 * The AI assistant's settings; the keys are the setting ids the core uses.
 */
public class PrefConst {
	public static final String AIA_EDITOR_INSERT_UNMODIFIED_REPLY = "DVT.AI.editor.insertUnmodifiedReply.enabled";
	public static final String AIA_SEND_KEY = "DVT.AI.chat.prompt.sendKey";
	public static final String AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE = "DVT.AI.codeCompletion.enabled";
	public static final String AIA_ADD_GENERATED_CODE_WATERMARK = "DVT.AI.addGeneratedCodeWatermark.enabled";
	public static final String AIA_CLIPBOARD_PROMPT_SNIPPET = "DVT.AI.clipboardPromptSnippet.enabled";
	public static final String TOOLTIP_MARKUP_LANGUAGE = "DVT.tooltips.markupLanguage";

	private static final String DEFAULT_SEND_KEY = "Enter";
	private static final String DEFAULT_TOOLTIP_MARKUP_LANGUAGE = "markdown";

	public static void setAIAEditorInsertUnmodifiedReply(boolean value) {
		PreferenceUtils.INSTANCE.put(AIA_EDITOR_INSERT_UNMODIFIED_REPLY, String.valueOf(value));
	}

	public static boolean getAIAEditorInsertUnmodifiedReply() {
		return PreferenceUtils.INSTANCE.node().getBoolean(AIA_EDITOR_INSERT_UNMODIFIED_REPLY, false);
	}

	public static void setAIASendKeyPreference(IStringPreference value) {
		PreferenceUtils.INSTANCE.put(AIA_SEND_KEY, value.getValue());
	}

	public static IStringPreference getAIASendKeyPreference() {
		String value = PreferenceUtils.INSTANCE.node().get(AIA_SEND_KEY, DEFAULT_SEND_KEY);
		return () -> value;
	}

	public static void setAIAAccessProposalsInDefaultPage(boolean value) {
		PreferenceUtils.INSTANCE.put(AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE, String.valueOf(value));
	}

	public static boolean getAIAAccessProposalsInDefaultPage() {
		return PreferenceUtils.INSTANCE.node().getBoolean(AIA_ACCESS_PROPOSALS_IN_DEFAULT_PAGE, true);
	}

	public static void setAIAAddGeneratedCodeWatermark(boolean value) {
		PreferenceUtils.INSTANCE.put(AIA_ADD_GENERATED_CODE_WATERMARK, String.valueOf(value));
	}

	public static boolean getAIAAddGeneratedCodeWatermark() {
		return PreferenceUtils.INSTANCE.node().getBoolean(AIA_ADD_GENERATED_CODE_WATERMARK, false);
	}

	public static void setAIAClipboardPromptSnippet(boolean value) {
		PreferenceUtils.INSTANCE.put(AIA_CLIPBOARD_PROMPT_SNIPPET, String.valueOf(value));
	}

	public static boolean getAIAClipboardPromptSnippet() {
		return PreferenceUtils.INSTANCE.node().getBoolean(AIA_CLIPBOARD_PROMPT_SNIPPET, false);
	}

	public static void setTooltipMarkupLanguage(String value) {
		PreferenceUtils.INSTANCE.put(TOOLTIP_MARKUP_LANGUAGE, value);
	}

	public static String getTooltipMarkupLanguage() {
		return PreferenceUtils.INSTANCE.node().get(TOOLTIP_MARKUP_LANGUAGE, DEFAULT_TOOLTIP_MARKUP_LANGUAGE);
	}
}
