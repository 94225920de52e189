// Stand-in for the host IDE's class ro.evvono.vlogdt.interpreter.view.XXVMBuilder.
package ro.evvono.vlogdt.interpreter.view;

import ro.evvono.dvt.interpreter.IXXVMComponent;

/**
 * The UVM component tree computed by running the testbench. The stand-in has no interpreter: it
 * is never computed.
 */
public enum XXVMBuilder {
	INSTANCE;

	public boolean isComputed() {
		return false;
	}

	public IXXVMComponent getXVMRootComponent() {
		return null;
	}
}
