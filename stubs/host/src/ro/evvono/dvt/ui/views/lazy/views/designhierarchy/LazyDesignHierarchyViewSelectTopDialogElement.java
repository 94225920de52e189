// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopDialogElement.
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A design unit offered as design top.
 */
public class LazyDesignHierarchyViewSelectTopDialogElement {
	private final IRfNamedElement element;

	public LazyDesignHierarchyViewSelectTopDialogElement(IRfNamedElement element) {
		this.element = element;
	}

	public IRfNamedElement getElement() {
		return element;
	}
}
