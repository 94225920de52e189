// Stand-in for the host IDE's class ro.evvono.dvt.model.reflection.IRfSingleLangProject.
package ro.evvono.dvt.model.reflection;

import java.util.Set;

import ro.evvono.dvt.LanguageKind;

/**
 * The design model of one language in a project.
 */
public interface IRfSingleLangProject {
	LanguageKind getLanguageKind();

	Set<ParserPath> getCompiledFilesSet();
}
