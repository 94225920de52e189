// Stand-in for the host IDE's class ro.evvono.dvt.ui.actions.history.HistoryItem.
package ro.evvono.dvt.ui.actions.history;

/**
 * A top chosen in a hierarchy view.
 */
public class HistoryItem {
	private final String elementName;

	public HistoryItem(String elementName) {
		this.elementName = elementName;
	}

	public String getElementName() {
		return elementName;
	}

	@Override
	public String toString() {
		return elementName;
	}
}
