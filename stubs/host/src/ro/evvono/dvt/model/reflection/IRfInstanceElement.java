// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfInstanceElement.
package ro.evvono.dvt.model.reflection;

public interface IRfInstanceElement extends IRfNamedElement {
}
