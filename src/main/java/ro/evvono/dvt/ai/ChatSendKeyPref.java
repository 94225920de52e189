package ro.evvono.dvt.ai;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;
import ro.evvono.dvt.ui.preferences.IStringPreference;

/**
 * Which key sends the chat prompt; the value is the setting's string, which the host's
 * preferences store through IStringPreference.
 */
public enum ChatSendKeyPref implements IStringRepresentableEnum, IStringPreference {
	ENTER("Enter"),
	CTRL_ENTER("Ctrl+Enter");

	private final String value;

	private ChatSendKeyPref(String value) {
		this.value = value;
	}

	@Override
	public String getValue() {
		return value;
	}

	public static ChatSendKeyPref of(String value) {
		for (ChatSendKeyPref pref : values()) {
			if (pref.value.equalsIgnoreCase(value) || pref.name().equalsIgnoreCase(value)) {
				return pref;
			}
		}
		throw new IllegalArgumentException("Unknown chat send key: " + value);
	}
}
