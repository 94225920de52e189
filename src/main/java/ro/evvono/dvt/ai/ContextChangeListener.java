/*
 * Callback given a context value before and after an update.
 */
package ro.evvono.dvt.ai;

@FunctionalInterface
public interface ContextChangeListener<T> {

	void contextChanged(T oldValue, T newValue);
}
