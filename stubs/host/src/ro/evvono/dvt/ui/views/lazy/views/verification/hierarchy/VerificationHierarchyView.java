// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView.
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.edt.base.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmObjectInstance;

/**
 * Shows the verification top of the project and its components ("field : class"), indented by
 * depth; the top chosen here is kept as the project's verification top.
 */
public class VerificationHierarchyView extends ViewPart {
	public static final String ID = "ro.evvono.dvt.ui.views.VerificationHierarchyView";

	private ListViewer viewer;
	private HistoryItem top;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent, SWT.SINGLE | SWT.V_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		update();
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	public void setUpAndUpdate(HistoryItem top, boolean update) {
		this.top = top;
		BuildConfigManager.setVerificationHierarchyTop(getProject(top), top.getElementName());
		if (update) {
			update();
		}
	}

	private static IProject getProject(HistoryItem item) {
		if (item instanceof ro.evvono.vlogdt.model.reflection.views.VHHistoryItem vlogItem && vlogItem.getProject() != null) {
			return vlogItem.getProject();
		}
		if (item instanceof VHHistoryItem eItem && eItem.getProject() != null) {
			return eItem.getProject();
		}
		return Utils.getActiveProject();
	}

	private void update() {
		List<String> lines = new ArrayList<>();
		if (top != null) {
			lines.add(top.getElementName());
		}
		if (top instanceof ro.evvono.vlogdt.model.reflection.views.VHHistoryItem vlogItem && vlogItem.getNamedElement() instanceof RfClass rfClass) {
			addComponents(RfVHUtils.getXvmFactory(vlogItem.getProject()).getRegisteredObject(rfClass), "  ", lines);
		}
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.setInput(lines);
		}
	}

	private void addComponents(RfXvmObject object, String indent, List<String> lines) {
		// A class that holds a field of its own type would never end.
		if (indent.length() > 64) {
			return;
		}
		for (RfXvmObjectInstance child : RfXvmFactory.getChildInstances(object)) {
			lines.add(indent + child.getName() + " : " + child.getObject().getName());
			addComponents(child.getObject(), indent + "  ", lines);
		}
	}
}
