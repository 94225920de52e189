// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.DVTViewContributors.
package ro.evvono.dvt.ui.views;

import java.util.List;

import ro.evvono.edt.model.reflection.views.EVHViewContributor;
import ro.evvono.vlogdt.model.reflection.views.VlogVHViewContributor;

/**
 * The registry of the view contributors of the languages.
 */
public class DVTViewContributors {
	private static final DVTViewContributors instance = new DVTViewContributors();

	private final List<Object> contributors = List.of(new VlogVHViewContributor(), new EVHViewContributor());

	public static DVTViewContributors getInstance() {
		return instance;
	}

	public <T> List<T> getAllInstanceOf(Class<T> type) {
		return contributors.stream().filter(type::isInstance).map(type::cast).toList();
	}
}
