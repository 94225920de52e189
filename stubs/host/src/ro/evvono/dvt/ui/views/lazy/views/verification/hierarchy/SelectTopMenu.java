// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.SelectTopMenu.
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * The "Select Top" menu of the Verification Hierarchy view: one item per top candidate, grouped by
 * language.
 */
public class SelectTopMenu {

	public static enum XvmFactoryInitStatus {
		DONE, CANCEL
	}

	/**
	 * Sets its top in the Verification Hierarchy view.
	 */
	public static class TopItemAction extends Action {
		private final HistoryItem historyItem;

		public TopItemAction(HistoryItem historyItem) {
			super(historyItem.getElementName());
			this.historyItem = historyItem;
		}

		public HistoryItem getHistoryItem() {
			return historyItem;
		}

		@Override
		public void run() {
			IWorkbenchPage page = DVTUiUtils.getActivePage();
			if (page == null) {
				return;
			}
			try {
				if (page.showView(VerificationHierarchyView.ID) instanceof VerificationHierarchyView view) {
					view.setUpAndUpdate(historyItem, true);
				}
			} catch (PartInitException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	private final IProject project;

	public SelectTopMenu(IProject project) {
		this.project = project;
	}

	public RfMixedLangProject getRfProject() {
		RfMixedLangProject rfProject = RfMixedLangManager.getInstance().getRfMixedLangProject(project, false);
		return rfProject != null ? rfProject : new RfMixedLangProject(project);
	}

	/**
	 * The stand-in has no XVM factory to wait for.
	 */
	public XvmFactoryInitStatus ensureXVMFactoryInitDone() throws InterruptedException, ExecutionException {
		return XvmFactoryInitStatus.DONE;
	}

	public Map<LanguageKind, List<ActionContributionItem>> getTopItemsByProvider() {
		Map<LanguageKind, List<ActionContributionItem>> items = new EnumMap<>(LanguageKind.class);
		for (LanguageKind languageKind : LanguageKind.values()) {
			IVHViewContributor contributor = VHViewUtils.getViewContributor(languageKind);
			if (contributor == null) {
				continue;
			}
			List<ActionContributionItem> languageItems = contributor.getTopCandidates(project).stream()
					.map(item -> new ActionContributionItem(new TopItemAction(item))).toList();
			if (!languageItems.isEmpty()) {
				items.put(languageKind, languageItems);
			}
		}
		return items;
	}

	public List<HistoryItem> getTopsItems(Map<LanguageKind, List<ActionContributionItem>> itemsByProvider) {
		List<HistoryItem> result = new ArrayList<>();
		itemsByProvider.values().forEach(items -> items.forEach(item -> {
			IAction action = item.getAction();
			if (action instanceof TopItemAction topItemAction) {
				result.add(topItemAction.getHistoryItem());
			}
		}));
		return result;
	}
}
