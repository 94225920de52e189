// Stand-in for the host IDE's class ro.evvono.dvt.interpreter.IXXVMComponent.
package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.vlogdt.model.reflection.RfClass;

public interface IXXVMComponent extends IXXVMObject, IRfBreadcrumbElement {
	RfClass getRfClass();

	List<IXXVMComponent> getChildren();

	String getSanitizedType(LanguageKind languageKind, boolean withParameters);
}
