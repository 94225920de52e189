// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfDesignElement.
package ro.evvono.dvt.model.reflection;

import java.util.List;

public interface IRfDesignElement extends IRfNamedElement {
	List<? extends IRfPortElement> getLocalPorts();

	List<? extends IRfNamedElement> getLocalParameters();
}
