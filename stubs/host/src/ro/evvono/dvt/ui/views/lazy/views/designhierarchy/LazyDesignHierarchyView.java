// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.designhierarchy.LazyDesignHierarchyView.
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtils;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;

/**
 * Shows the design top and the instances below it ("instance : unit"), indented by depth.
 */
public class LazyDesignHierarchyView extends ViewPart {
	public static final String ID = "ro.evvono.dvt.ui.views.LazyDesignHierarchyView";

	private ListViewer viewer;
	private LazyDesignHierarchyViewSelectTopAction selectTopAction;
	private IRfNamedElement top;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent, SWT.SINGLE | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		selectTopAction = new LazyDesignHierarchyViewSelectTopAction(this);
		getViewSite().getActionBars().getToolBarManager().add(selectTopAction);
		update();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public LazyDesignHierarchyViewSelectTopAction getSelectTopAction() {
		return selectTopAction;
	}

	public void setTop(IRfNamedElement top) {
		this.top = top;
		BuildConfigManager.setDesignHierarchyTop(Utils.getActiveProject(), getTopName());
		update();
	}

	/**
	 * A VHDL top is known by its entity's name.
	 */
	private String getTopName() {
		return top instanceof RfArchitecture architecture ? architecture.getEntityName() : top.getName();
	}

	private void update() {
		List<String> lines = new ArrayList<>();
		if (top != null) {
			lines.add(getTopName());
			addInstances(ElementPath.create(getTopName()), "  ", lines);
		}
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.setInput(lines);
		}
	}

	private void addInstances(ElementPath path, String indent, List<String> lines) {
		// An instance of a unit that holds itself would never end.
		if (path.getSegments().size() > 32) {
			return;
		}
		for (ELInstance instance : DHBreadcrumbUtils.getChildInstances(path, Utils.getActiveProject(), Integer.MAX_VALUE)) {
			IRfNamedElement binding = instance.getBinding(false);
			lines.add(indent + instance.getHierarchyPath().lastSegment() + " : " + (binding == null ? "?" : binding.getName()));
			addInstances(instance.getHierarchyPath(), indent + "  ", lines);
		}
	}
}
