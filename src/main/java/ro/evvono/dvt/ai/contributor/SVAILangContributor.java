package ro.evvono.dvt.ai.contributor;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool.ConstraintLocation;
import ro.evvono.dvt.ai.tools.GetFileIdentifiersAITool.FileIdentifier;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class SVAILangContributor implements IAILangContributor {

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	@Override
	public List<TreeElement> getCompiledFilesTree(IProject iProject) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<ConstraintLocation> computeConstraints(IRfNamedElement field) {
		throw new UnsupportedOperationException();
	}

	@Override
	public List<FileIdentifier> computeFileIdentifiers(IProject iProject, String fullPath) {
		throw new UnsupportedOperationException();
	}

}
