/*
 * Enumerates setting keys, each bound to a dotted string id that getValue returns to meet the
 * string-representable enum contract.
 */
package ro.evvono.dvt.ai.model;

import ro.evvono.dvt.ai.model.adapters.IStringRepresentableEnum;

public enum SettingId implements IStringRepresentableEnum {
	LANGUAGE_MODELS("DVT.AI.languageModels"),
	EDITOR_INSERT_UNMODIFIED_REPLY("DVT.AI.editor.insertUnmodifiedReply.enabled"),
	ADD_GENERATED_CODE_WATERMARK("DVT.AI.addGeneratedCodeWatermark.enabled");
	
	String id;
	
	private SettingId(String id) {
		this.id = id;
	}
	
	@Override
	public String getValue() {
		return id;
	}
	
}
