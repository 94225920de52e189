/*
 * Carries the chat send-key preference as a string; the enum constructor stores pref.getValue(),
 * so both constructors yield the same serialized form.
 */
package ro.evvono.dvt.ai.model.params;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ai.ChatSendKeyPref;

public class SendKeyPreferenceChangeParams {

	@SerializedName("sendKeyPreference")
	private String sendKeyPreference;
	
	public SendKeyPreferenceChangeParams(String sendKeyPreference) {
		this.sendKeyPreference = sendKeyPreference;
	}
	
	public SendKeyPreferenceChangeParams(final ChatSendKeyPref pref) {
		this.sendKeyPreference = pref.getValue();
	}
	
}
