/*
 * Gives the VHDL answers: a flat, sorted list of compiled files from the single-language VHDL
 * project, no constraints, and identifiers from the shared design-model lookup.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool.ConstraintLocation;
import ro.evvono.dvt.ai.tools.GetFileIdentifiersAITool.FileIdentifier;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public class VHDLAILangContributor implements IAILangContributor {

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VHDL;
	}

	/**
	 * VHDL has no includes, so every compiled file is a root without children.
	 */
	@Override
	public List<TreeElement> getCompiledFilesTree(IProject iProject) {
		IRfSingleLangProject vhdlProject = RfMixedLangManager.getInstance().getRfSingleLangProject(iProject, LanguageKind.VHDL.NATURE_ID, false);
		// No VHDL project or no compiled-file set gives null, while an empty set gives an empty
		// list.
		if (vhdlProject == null || vhdlProject.getCompiledFilesSet() == null) {
			return null;
		}
		// Sorted by the paths' string forms, so the same set always yields the same order.
		return vhdlProject.getCompiledFilesSet().stream().map(ParserPath::toString).sorted()
				.map(path -> new TreeElement(path, List.of())).toList();
	}

	/**
	 * VHDL has no randomization, so no field is ever constrained.
	 */
	@Override
	public List<ConstraintLocation> computeConstraints(IRfNamedElement field) {
		return List.of();
	}

	@Override
	public List<FileIdentifier> computeFileIdentifiers(IProject iProject, String fullPath) {
		return AILangContributorManager.getDeclaredIdentifiers(iProject, fullPath, LanguageKind.VHDL);
	}

}
