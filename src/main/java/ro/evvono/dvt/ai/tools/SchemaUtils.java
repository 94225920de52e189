/*
 * Wraps the networknt JSON Schema library with the OpenAPI 3.0 dialect. It validates Gson input
 * against a schema string and converts a schema into an AIToolInputJsonSchema tree. It also reads
 * optional primitive members from input, falling back to a default value. The enum singleton holds
 * no state, and every schema operation builds a fresh registry through getJsonSchema.
 */
package ro.evvono.dvt.ai.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.networknt.schema.InputFormat;
import com.networknt.schema.Schema;
import com.networknt.schema.SchemaRegistry;
import com.networknt.schema.dialect.Dialects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.ai.model.AIToolInputJsonSchema;

public enum SchemaUtils {
	INSTANCE;

	/**
	 * A schema that cannot be obtained yields no errors at all; otherwise the Gson input is
	 * serialized to text and re-parsed as JSON by the validator.
	 */
	public List<com.networknt.schema.Error> computeValidationErrors(String schema, JsonObject input) {
	    Schema jsonSchema = getJsonSchema(schema);
	    if (jsonSchema == null) {
	        return Collections.emptyList();
	    }
	    return jsonSchema.validate(input.toString(), InputFormat.JSON);
	}
	
	/**
	 * Nothing is cached: each call creates a new registry and parses the schema text again.
	 */
	public Schema getJsonSchema(String schema) {
	    SchemaRegistry registry = SchemaRegistry.withDialect(Dialects.getOpenApi30());
	    if (registry == null) {
	        return null;
	    }
	    return registry.getSchema(schema);
	}

	/**
	 * Returns null for a null schema string or an unobtainable schema; otherwise it converts the
	 * root schema node recursively.
	 */
	public AIToolInputJsonSchema convertSchema(String schema) {
		if (schema == null) {
			return null;
		}
	    Schema jsonSchema = getJsonSchema(schema);
	    if (jsonSchema == null) {
	        return null;
	    }
	    return convert(jsonSchema.getSchemaNode());
	}

	/**
	 * A missing member, or a value Gson cannot read as a boolean such as JSON null, yields
	 * defaultValue because the getter's exception is caught.
	 */
	public boolean getOptionalBooleanMember(JsonObject input, String memberName, boolean defaultValue) {
		try {
			JsonElement memberElement = input.get(memberName);
			if (memberElement == null) {
				return defaultValue;
			}
			return memberElement.getAsBoolean();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * A missing member or an unconvertible value yields defaultValue; for example, {"page":"abc"}
	 * fails to parse as an int and returns the default.
	 */
	public int getOptionalIntegerMember(JsonObject input, String memberName, int defaultValue) {
		try {
			JsonElement memberElement = input.get(memberName);
			if (memberElement == null) {
				return defaultValue;
			}
			return memberElement.getAsInt();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Numbers and booleans come back as their text form, while objects, arrays of several elements
	 * and JSON null throw and yield defaultValue.
	 */
	public String getOptionalStringMember(JsonObject input, String memberName, String defaultValue) {
		try {
			JsonElement memberElement = input.get(memberName);
			if (memberElement == null) {
				return defaultValue;
			}
			return memberElement.getAsString();
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * Copies only type, description, enum, required, properties and items into the result; all
	 * other schema keywords are dropped, and nested schemas are converted by recursion.
	 */
	private AIToolInputJsonSchema convert(JsonNode node) {
	    if (node == null || node.isMissingNode()) {
	        return null;
	    }
	    AIToolInputJsonSchema result = new AIToolInputJsonSchema();
	    if (node.has("type")) {
	        result.setType(node.get("type").asText());
	    }
	    if (node.has("description")) {
	        result.setDescription(node.get("description").asText());
	    }
	    if (node.has("enum")) {
	        List<Object> enumValues = new ArrayList<>();
	        // Text, number and boolean enum entries keep their Java value, and anything else is
	        // stored as its JSON text, so a null entry becomes the string "null".
	        for (JsonNode enumNode : node.get("enum")) {
	            if (enumNode.isTextual()) {
	                enumValues.add(enumNode.asText());
	            } else if (enumNode.isNumber()) {
	                enumValues.add(enumNode.numberValue());
	            } else if (enumNode.isBoolean()) {
	                enumValues.add(enumNode.asBoolean());
	            } else {
	                enumValues.add(enumNode.toString());
	            }
	        }
	        result.setEnumValues(enumValues);
	    }
	    if (node.has("required")) {
	        List<String> required = new ArrayList<>();
	        for (JsonNode reqNode : node.get("required")) {
	            required.add(reqNode.asText());
	        }
	        result.setRequired(required);
	    }
	    // A LinkedHashMap keeps properties in declaration order; a properties member that is not
	    // an object is ignored.
	    if (node.has("properties") && node.get("properties").isObject()) {
	        Map<String, AIToolInputJsonSchema> properties = new LinkedHashMap<>();
	        node.get("properties").fields().forEachRemaining(entry -> {
	            properties.put(entry.getKey(), convert(entry.getValue()));
	        });
	        result.setProperties(properties);
	    }
	    // Only a single items schema is handled, and it is converted with the same recursion.
	    if (node.has("items")) {
	        result.setItems(convert(node.get("items")));
	    }
	    return result;
	}

}
