/*
 * Describes a tool: its internal name, display name, description, input JSON schema, and whether
 * invoking it needs confirmation with which message. All fields are private and set once in the
 * constructor, with no getters or setters.
 */
package ro.evvono.dvt.ai.model;

import com.google.gson.annotations.SerializedName;

public class Tool {

	@SerializedName("name")
	private String name;

	@SerializedName("displayName")
	private String displayName;

	@SerializedName("description")
	private String description;

	@SerializedName("needsConfirmation")
	private boolean needsConfirmation;

	@SerializedName("confirmationMessage")
	private String confirmationMessage;

	@SerializedName("inputSchema")
	private AIToolInputJsonSchema inputSchema;

	public Tool(String name, String displayName, String description, boolean needsConfirmation,
			String confirmationMessage, AIToolInputJsonSchema inputSchema) {
		this.name = name;
		this.displayName = displayName;
		this.description = description;
		this.needsConfirmation = needsConfirmation;
		this.confirmationMessage = confirmationMessage;
		this.inputSchema = inputSchema;
	}

}
