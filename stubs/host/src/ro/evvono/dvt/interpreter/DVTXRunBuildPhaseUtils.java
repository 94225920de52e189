// Stand-in for the host IDE's class ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils.
package ro.evvono.dvt.interpreter;

import java.util.Set;

public class DVTXRunBuildPhaseUtils {
	/**
	 * Names of the interpreter's root component (instance or class name).
	 */
	public static final Set<String> XVM_ROOT = Set.of("uvm_root", "uvm_top");
}
