// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance.
package ro.evvono.vlogdt.model.reflection.xvm;

import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;

/**
 * A component field of a UVM component class.
 */
public class RfXvmObjectInstance implements IRfBreadcrumbElement {
	private final String name;
	private final RfXvmObject object;

	public RfXvmObjectInstance(String name, RfXvmObject object) {
		this.name = name;
		this.object = object;
	}

	@Override
	public String getName() {
		return name;
	}

	public RfXvmObject getObject() {
		return object;
	}
}
