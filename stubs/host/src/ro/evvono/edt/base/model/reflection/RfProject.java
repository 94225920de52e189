// Stand-in for the host IDE's class ro.evvono.edt.base.model.reflection.RfProject.
package ro.evvono.edt.base.model.reflection;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * The e language model of a project. The stand-in has no e model: it holds no files.
 */
public class RfProject implements IRfSingleLangProject {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.E;
	}

	@Override
	public Set<ParserPath> getCompiledFilesSet() {
		return Set.of();
	}
}
