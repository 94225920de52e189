// Stand-in for the host IDE's class ro.evvono.dvt.elaboration.core.ELInstance.
package ro.evvono.dvt.elaboration.core;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * One elaborated instance: its hierarchy path, the instance statement and the design unit it binds to.
 */
public class ELInstance {
	private final ElementPath hierarchyPath;
	private final IRfInstanceElement description;
	private final IRfNamedElement binding;

	public ELInstance(ElementPath hierarchyPath, IRfInstanceElement description, IRfNamedElement binding) {
		this.hierarchyPath = hierarchyPath;
		this.description = description;
		this.binding = binding;
	}

	public IRfNamedElement getBinding(boolean resolve) {
		return binding;
	}

	public ElementPath getHierarchyPath() {
		return hierarchyPath;
	}

	public IRfInstanceElement getDescription() {
		return description;
	}
}
