// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfNamedElement.
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.LanguageKind;

public interface IRfNamedElement {
	String getName();

	LanguageKind getLanguageKind();

	String getFullNameLabel();

	IRfDefElement getDeclaration();
}
