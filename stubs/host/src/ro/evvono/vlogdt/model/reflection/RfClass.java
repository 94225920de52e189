// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.RfClass.
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A SystemVerilog class.
 */
public class RfClass implements IRfNamedElement {
	private final String name;
	private final IRfDefElement declaration;

	public RfClass(String name, IRfDefElement declaration) {
		this.name = name;
		this.declaration = declaration;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	@Override
	public String getFullNameLabel() {
		return name;
	}

	@Override
	public IRfDefElement getDeclaration() {
		return declaration;
	}
}
