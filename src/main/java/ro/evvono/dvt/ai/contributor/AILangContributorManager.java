package ro.evvono.dvt.ai.contributor;

import java.util.List;

import ro.evvono.dvt.LanguageKind;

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
		return contributors.stream().filter(c -> c.getLanguage() == language).findFirst().orElse(null);
	}

}
