// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils.
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.views.DVTViewContributors;
import ro.evvono.edt.model.reflection.views.EVHViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogVHViewContributor;

public class VHViewUtils {

	/**
	 * The contributor of the language, or null when the language has none.
	 */
	public static IVHViewContributor getViewContributor(LanguageKind languageKind) {
		Class<? extends IVHViewContributor> type = switch (languageKind) {
		case VLOG -> VlogVHViewContributor.class;
		case E -> EVHViewContributor.class;
		default -> null;
		};
		return type == null ? null : DVTViewContributors.getInstance().getAllInstanceOf(type).stream().findFirst().orElse(null);
	}
}
