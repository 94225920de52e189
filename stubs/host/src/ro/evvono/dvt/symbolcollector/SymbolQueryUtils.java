// Stand-in for the host IDE's class ro.evvono.dvt.symbolcollector.SymbolQueryUtils.
package ro.evvono.dvt.symbolcollector;

public class SymbolQueryUtils {

	/**
	 * A pattern that matches exactly the given text: the text in double quotes.
	 */
	public static String makeExactPattern(String text) {
		return "\"" + text + "\"";
	}
}
