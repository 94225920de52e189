// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfBreadcrumbElement.
package ro.evvono.dvt.model.reflection;

public interface IRfBreadcrumbElement {
	String getName();
}
