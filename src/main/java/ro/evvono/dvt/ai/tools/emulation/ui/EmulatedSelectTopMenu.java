package ro.evvono.dvt.ai.tools.emulation.ui;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.SelectTopMenu;

/**
 * The Verification Hierarchy view's select-top menu for a given project, used without the view:
 * tools read its top candidates off the UI thread and never show it.
 */
public class EmulatedSelectTopMenu extends SelectTopMenu {

	public EmulatedSelectTopMenu(IProject iProject) {
		super(iProject);
	}

}
