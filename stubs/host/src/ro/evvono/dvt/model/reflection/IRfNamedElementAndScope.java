// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfNamedElementAndScope.
package ro.evvono.dvt.model.reflection;

import ro.evvono.dvt.LanguageKind;

public interface IRfNamedElementAndScope {
	IRfNamedElement getIRfNamedElement();

	LanguageKind getLanguageKind();
}
