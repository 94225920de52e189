// Stand-in for the host IDE's class ro.evvono.vhdldt.model.reflection.RfArchitecture.
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * A VHDL architecture of an entity.
 */
public class RfArchitecture implements IRfNamedElement {
	private final String name;
	private final String entityName;
	private final IRfDefElement declaration;

	public RfArchitecture(String name, String entityName, IRfDefElement declaration) {
		this.name = name;
		this.entityName = entityName;
		this.declaration = declaration;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getEntityName() {
		return entityName;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public String getFullNameLabel() {
		return entityName + "(" + name + ")";
	}

	@Override
	public IRfDefElement getDeclaration() {
		return declaration;
	}
}
