// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyViewSelectTopAction.
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * The "Select Top" drop-down of the Design Hierarchy view: one item per design top candidate.
 */
public class LazyDesignHierarchyViewSelectTopAction extends Action {

	/**
	 * Makes its design unit the top of the view.
	 */
	public class SelectTopItemAction extends Action {
		private final LazyDesignHierarchyViewSelectTopDialogElement element;

		public SelectTopItemAction(LazyDesignHierarchyViewSelectTopDialogElement element) {
			super(element.getElement().getFullNameLabel());
			this.element = element;
		}

		public LazyDesignHierarchyViewSelectTopDialogElement getTopModuleDialogElement() {
			return element;
		}

		@Override
		public void run() {
			view.setTop(element.getElement());
		}
	}

	public class TopMenuCreator implements IMenuCreator {
		private Menu menu;

		/**
		 * @param refresh unused: the candidates are always read from the current model
		 */
		public Map<LanguageKind, Collection<ActionContributionItem>> getTopItems(boolean refresh) {
			Map<LanguageKind, Collection<ActionContributionItem>> items = new EnumMap<>(LanguageKind.class);
			for (IRfNamedElement top : DHBreadcrumbUtils.getTopCandidates(Utils.getActiveProject())) {
				items.computeIfAbsent(top.getLanguageKind(), k -> new ArrayList<>()).add(
						new ActionContributionItem(new SelectTopItemAction(new LazyDesignHierarchyViewSelectTopDialogElement(top))));
			}
			return items;
		}

		@Override
		public Menu getMenu(Control parent) {
			dispose();
			menu = new Menu(parent);
			getTopItems(false).values().forEach(items -> items.forEach(item -> item.fill(menu, -1)));
			return menu;
		}

		@Override
		public Menu getMenu(Menu parent) {
			return null;
		}

		@Override
		public void dispose() {
			if (menu != null) {
				menu.dispose();
				menu = null;
			}
		}
	}

	private final LazyDesignHierarchyView view;
	private final TopMenuCreator topMenuCreator = new TopMenuCreator();

	public LazyDesignHierarchyViewSelectTopAction(LazyDesignHierarchyView view) {
		super("Select Top", AS_DROP_DOWN_MENU);
		this.view = view;
		setMenuCreator(topMenuCreator);
	}

	public TopMenuCreator getTopMenuCreator() {
		return topMenuCreator;
	}
}
