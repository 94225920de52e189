// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfDefElement.
package ro.evvono.dvt.model.reflection;

/**
 * The declaration of a named element.
 */
public interface IRfDefElement {
}
