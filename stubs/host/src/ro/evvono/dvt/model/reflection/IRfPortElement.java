// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfPortElement.
package ro.evvono.dvt.model.reflection;

public interface IRfPortElement extends IRfNamedElement {
}
