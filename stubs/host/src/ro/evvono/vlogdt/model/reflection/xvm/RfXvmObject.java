// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject.
package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * A UVM component class as registered with the factory.
 */
public class RfXvmObject {
	private final RfClass rfClass;

	public RfXvmObject(RfClass rfClass) {
		this.rfClass = rfClass;
	}

	public RfClass getRfClass() {
		return rfClass;
	}

	public String getName() {
		return rfClass.getName();
	}
}
