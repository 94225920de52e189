/*
 * Parameter type with no fields, so Gson writes it as an empty JSON object.
 */
package ro.evvono.dvt.ai.model.params;

public class CustomizeCodeCompletionBlueprintParams {

}
