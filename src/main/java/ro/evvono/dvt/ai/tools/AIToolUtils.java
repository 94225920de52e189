/*
 * Resolves and inspects the project that an AI tool call targets. getToolCallProject turns the
 * project_path argument into a workspace project by file-system location. It falls back to the
 * selected project when the argument is absent, empty or unreadable, or when it names no project
 * root. The other methods read the verification hierarchy top configured for a project and list
 * the tops an emulated select-top menu offers, as plain names.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.tools.emulation.ui.EmulatedSelectTopMenu;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.SelectTopMenu;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public enum AIToolUtils implements IAIToolUtils {

	INSTANCE;
	
	@Override
	public IProject getToolCallProject(JsonObject input) {
		IProject inputProject = getIProject(input);
		if (inputProject == null) {
			return AIUtils.getInstance().getSelectedProject();
		}
		return inputProject;
	}
	
	private IProject getIProject(JsonObject input) {
		if (input == null) {
			return null;
		}
		// Only the project_path member is read; all other arguments are ignored.
		JsonElement projectPathElement = input.get(AITool.PROJECT_PATH_PARAM);
		if (projectPathElement == null) {
			return null;
		}
		// getAsString throws for elements that are not primitives, such as a JSON object or JSON
		// null; the catch turns any such failure into null.
		try {
			String projectPath = projectPathElement.getAsString();
			if (projectPath == null || projectPath.isEmpty()) {
				return null;
			}
			IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
			IPath path = new Path(projectPath);
		    // The path is a file-system location. A location inside a project yields a folder,
		    // which is rejected below, so only the project's own root directory matches.
		    IContainer container = root.getContainerForLocation(path);
		    if (! (container instanceof IProject)) {
		    	return null;
		    }
		    return (IProject) container;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HistoryItem getVHTop(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		// The VLOG view is used when the project has a VLOG single-language model; otherwise the E
		// view is used.
		LanguageKind languageKind = LanguageKind.E;
		if (RfMixedLangManager.getInstance().getRfSingleLangProject(iProject, LanguageKind.VLOG.NATURE_ID, false) != null) {
			languageKind = LanguageKind.VLOG;
		}
		IVHViewContributor viewContributor = VHViewUtils.getViewContributor(languageKind);
		if (viewContributor == null) {
			return null;
		}
		String verificationTopText = BuildConfigManager.getVerificationHierarchyTop(iProject);
		if (verificationTopText == null) {
			return null;
		}
		// The configured top text is parsed together with the project name into a history item; a
		// null at any earlier step ends the lookup with null.
		return viewContributor.parseHistoryItem(iProject.getName(), verificationTopText);
	}

	@Override
	public List<String> getAvailableVHTops(IProject iProject) {
		SelectTopMenu selectTop = new EmulatedSelectTopMenu(iProject);
		List<HistoryItem> topsItems = selectTop.getTopsItems(selectTop.getTopItemsByProvider());
		// A null item list gives null rather than an empty list.
		if (topsItems == null) {
			return null;
		}
		return topsItems.stream().map(HistoryItem::getElementName).collect(Collectors.toList());
	}

}
