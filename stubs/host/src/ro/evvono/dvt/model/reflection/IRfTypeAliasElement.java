// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfTypeAliasElement.
package ro.evvono.dvt.model.reflection;

public interface IRfTypeAliasElement extends IRfNamedElement {
	IRfNamedElement getTranslatedType();
}
