// Stand-in for the host IDE's class ro.evvono.vlogdt.model.reflection.RfClass.
package ro.evvono.vlogdt.model.reflection;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfElement;

/**
 * A SystemVerilog class.
 */
public class RfClass extends RfElement {

	public RfClass(String name, IFile file, RfElement parent, int offset, int startLine) {
		super("class", name, LanguageKind.VLOG, file, parent, offset, startLine);
	}
}
