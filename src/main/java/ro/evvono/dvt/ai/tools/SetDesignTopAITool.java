/*
 * Sets the RTL design top by driving the Design Hierarchy view's own select-top menu.
 * invokeInternal opens and fetches the view, reads the select-top items grouped by language, finds
 * the item whose element name equals the requested top, and runs its action on the UI thread. When
 * no item matches, the names of all offered tops are passed to topNotFound. getElementName
 * supplies the name used both for matching and for that list, so the two stay consistent.
 */
package ro.evvono.dvt.ai.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopAction;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopDialogElement;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

public class SetDesignTopAITool extends AbstractSetDesignTopAITool {

	private static final String VIEW_NOT_FOUND = "Design Hierarchy View not found!";

	private static final String UNAVAILABLE_SELECT_TOP_ACTION = "Select top action is unavailable!";

	@Override
	protected String invokeInternal(String designTop) {

		// The view is opened if needed, so a closed view is not by itself a failure.
		LazyDesignHierarchyView view = getDHView();

		if (view == null) {
			return String.format("Set RTL design top failed! Reason: %s", VIEW_NOT_FOUND);
		}

		LazyDesignHierarchyViewSelectTopAction selectTopAction = view.getSelectTopAction();

		if (selectTopAction == null) {
			return String.format("Set RTL design top failed! Reason: %s", UNAVAILABLE_SELECT_TOP_ACTION);
		}

		Map<LanguageKind, Collection<ActionContributionItem>> groupedTopContributionItems = selectTopAction.getTopMenuCreator()
				.getTopItems(false);

		ActionContributionItem contributionItem = getSetTopContributionItem(designTop, groupedTopContributionItems);

		if (contributionItem == null) {
			return topNotFound(designTop, getAvailableTops(groupedTopContributionItems));
		}

		// Running the action on the UI thread through syncExec makes the success message follow
		// the action's completion.
		Display.getDefault().syncExec(() -> contributionItem.getAction().run());

		return "Successfully set RTL design top!";
	}

	/**
	 * Names are collected in the map's iteration order across all language groups.
	 */
	private List<String> getAvailableTops(Map<LanguageKind, Collection<ActionContributionItem>> topItems) {
		List<String> result = new ArrayList<>();
		topItems.values().forEach(languageContribution -> languageContribution.stream()
				.forEach(actionCI -> result.add(getElementName(actionCI))));
		return result;
	}

	/**
	 * Returns the first item whose element name equals designTop exactly, searching groups in map
	 * order; null when none matches.
	 */
	private ActionContributionItem getSetTopContributionItem(String designTop,
			Map<LanguageKind, Collection<ActionContributionItem>> topItems) {
		ActionContributionItem searchedItem = null;
		for (Collection<ActionContributionItem> e : topItems.values()) {
			searchedItem = e.stream().filter(actionCI -> designTop.equals(getElementName(actionCI))).findFirst().orElse(null);
			if (searchedItem != null) {
				break;
			}
		}
		return searchedItem;
	}

	/**
	 * Uses the underlying element's name when available; for a VHDL architecture the entity name
	 * is used, so callers give the entity name rather than the architecture name. Other actions
	 * fall back to their display text.
	 */
	private String getElementName(ActionContributionItem item) {
		IAction action = item.getAction();
		if (!(action instanceof LazyDesignHierarchyViewSelectTopAction.SelectTopItemAction)) {
			return action.getText();
		}

		LazyDesignHierarchyViewSelectTopDialogElement topModuleDialogElement = ((LazyDesignHierarchyViewSelectTopAction.SelectTopItemAction) action)
				.getTopModuleDialogElement();

		if (topModuleDialogElement == null) {
			return action.getText();
		}

		IRfNamedElement element = topModuleDialogElement.getElement();
		if (element.getLanguageKind() == LanguageKind.VHDL) {
			if (element instanceof RfArchitecture arch) {
				return arch.getEntityName();
			}
		}
		return element.getName();
	}

	private LazyDesignHierarchyView getDHView() {
		// Showing the view must happen on the UI thread; any failure is ignored and detected
		// afterward through the null check on the looked-up view.
		Display.getDefault().syncExec(() -> {
			try {
				IWorkbenchWindow workbench = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				if (workbench == null) {
					return;
				}
				final IWorkbenchPage workbenchPage = workbench.getActivePage();
				if (workbenchPage == null) {
					return;
				}
				workbenchPage.showView("ro.evvono.dvt.ui.views.LazyDesignHierarchyView");
			} catch (Exception e) {
			}
		});

		return (LazyDesignHierarchyView) ViewsUtils.getViewById("ro.evvono.dvt.ui.views.LazyDesignHierarchyView", true);
	}

}
