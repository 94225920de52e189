package ro.evvono.dvt.ai.model.adapters;

/**
 * An enum sent over JSON-RPC as getValue() instead of its constant name (see GsonManager).
 */
public interface IStringRepresentableEnum {

	String getValue();

}
