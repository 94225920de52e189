/*
 * Holds the fixed list of language contributors, SVAILangContributor then VHDLAILangContributor.
 * It finds the one for a language and gives both a shared lookup of the identifiers a file
 * declares in the design model.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.tools.GetFileIdentifiersAITool.FileIdentifier;
import ro.evvono.dvt.model.reflection.RfElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;

public enum AILangContributorManager {
	INSTANCE;

	private final List<IAILangContributor> contributors = List.of(new SVAILangContributor(), new VHDLAILangContributor());

	public List<IAILangContributor> getContributors() {
		return contributors;
	}

	/**
	 * Null when no contributor handles the language (e has none).
	 */
	public IAILangContributor getContributor(LanguageKind language) {
		// The first contributor whose getLanguage matches wins; the two entries report different
		// kinds, so at most one matches.
		return contributors.stream().filter(c -> c.getLanguage() == language).findFirst().orElse(null);
	}

	/**
	 * What the design model declares in the file, when the file is of the language.
	 */
	static List<FileIdentifier> getDeclaredIdentifiers(IProject iProject, String fullPath, LanguageKind language) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(iProject, false);
		RfElement file = model == null ? null : model.getFile(fullPath);
		List<FileIdentifier> identifiers = new ArrayList<>();
		// No model, a file the model does not know, or a file of another language each give an
		// empty, modifiable list.
		if (file == null || file.getLanguageKind() != language) {
			return identifiers;
		}
		file.visit(e -> {
			// The file element itself and its include directives are skipped, so only declarations
			// inside it are reported.
			if (e != file && !e.getKind().equals("include")) {
				identifiers.add(new FileIdentifier(e.getName(), e.getKind(), e.getStartLine()));
			}
		});
		return identifiers;
	}

}
