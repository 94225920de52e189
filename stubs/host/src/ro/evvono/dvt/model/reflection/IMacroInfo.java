// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IMacroInfo.
package ro.evvono.dvt.model.reflection;

public interface IMacroInfo {
}
