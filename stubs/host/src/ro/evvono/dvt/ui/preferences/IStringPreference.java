// Stand-in for the host IDE's type of a setting whose value is one of a set of strings.
package ro.evvono.dvt.ui.preferences;

public interface IStringPreference {
	String getValue();
}
