package ro.evvono.dvt.ai.contributor;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool;
import ro.evvono.dvt.ai.tools.GetFileIdentifiersAITool;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * The language-specific part of the tools: one implementation per HDL.
 */
public interface IAILangContributor {

	LanguageKind getLanguage();

	/**
	 * The top-level compiled files of this language in the project, each with the files it
	 * includes as children. Null or empty when the project has none.
	 */
	List<TreeElement> getCompiledFilesTree(IProject iProject);

	/**
	 * The constraints that restrict the given field; empty, never null, when there are none.
	 */
	List<GetFieldConstraintsAITool.ConstraintLocation> computeConstraints(IRfNamedElement field);

	/**
	 * The identifiers declared in the file; empty when the file is not of this language.
	 */
	List<GetFileIdentifiersAITool.FileIdentifier> computeFileIdentifiers(IProject iProject, String fullPath);

}
