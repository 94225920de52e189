// Stand-in for the host IDE's class ro.evvono.vhdldt.model.reflection.RfArchitecture.
package ro.evvono.vhdldt.model.reflection;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElement;

/**
 * A VHDL architecture of an entity.
 */
public class RfArchitecture extends RfElement {
	private final String entityName;

	public RfArchitecture(String name, String entityName, IFile file, RfElement parent, int offset, int startLine) {
		super("architecture", name, LanguageKind.VHDL, file, parent, offset, startLine);
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	@Override
	public String getFullNameLabel() {
		return entityName + "(" + getName() + ")";
	}
}
