package ro.evvono.dvt.ai.model;

import java.util.List;
import java.util.Map;

import com.google.gson.annotations.SerializedName;

/**
 * A JSON Schema as Gson writes it, so its keys are the JSON Schema keywords.
 */
public class AIToolInputJsonSchema {

	@SerializedName("type")
	private String type;

	@SerializedName("description")
	private String description;

	/**
	 * enum is a Java keyword, so the field has another name than its JSON Schema keyword.
	 */
	@SerializedName("enum")
	private List<Object> enumValues;

	@SerializedName("required")
	private List<String> required;

	@SerializedName("properties")
	private Map<String, AIToolInputJsonSchema> properties;

	@SerializedName("items")
	private AIToolInputJsonSchema items;

	public void setType(String type) {
		this.type = type;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEnumValues(List<Object> enumValues) {
		this.enumValues = enumValues;
	}

	public void setRequired(List<String> required) {
		this.required = required;
	}

	public void setProperties(Map<String, AIToolInputJsonSchema> properties) {
		this.properties = properties;
	}

	public void setItems(AIToolInputJsonSchema items) {
		this.items = items;
	}

}
