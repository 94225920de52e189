/*
 * Has no fields, so it maps to an empty JSON object.
 */
package ro.evvono.dvt.ai.model.params;

public class SSProblemsFromSelectedParams {

}
