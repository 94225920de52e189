// Stand-in for the host IDE's class ro.evvono.dvt.symbolcollector.SymbolQueryKey.
package ro.evvono.dvt.symbolcollector;

/**
 * Keys of the symbol query syntax {@code <key>:<pattern>}, e.g. {@code file:"top.sv"}.
 */
public enum SymbolQueryKey {
	FILE("file");

	private final String key;

	private SymbolQueryKey(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
