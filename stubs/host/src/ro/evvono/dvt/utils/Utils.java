// Stand-in for the host IDE's class ro.evvono.dvt.utils.Utils.
package ro.evvono.dvt.utils;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.DVTPlugin;

public class Utils {

	/**
	 * The project opened at start, else the first open workspace project; null when there is none.
	 */
	public static IProject getActiveProject() {
		DVTPlugin plugin = DVTPlugin.getDefault();
		IProject project = plugin == null ? null : plugin.getStartProject();
		if (project != null && project.isOpen()) {
			return project;
		}
		IProject[] projects = DVTUtilsCommon.getProjects();
		return projects.length == 0 ? null : projects[0];
	}

	public static Path getActiveProjectPath() {
		IProject project = getActiveProject();
		if (project == null || project.getLocation() == null) {
			return null;
		}
		return project.getLocation().toPath();
	}

	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
	}

	/**
	 * The text on the system clipboard, or null.
	 */
	public static String pasteFromClipboard() {
		return PlatformUI.getWorkbench().getDisplay().syncCall(() -> {
			Clipboard clipboard = new Clipboard(Display.getCurrent());
			try {
				return (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
	}
}
