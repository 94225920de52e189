package ro.evvono.dvt.ai;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;

public class HotspotManager {

	private static final HotspotManager INSTANCE = new HotspotManager();

	private HotspotManager() {
	}

	public static HotspotManager getInstance() {
		return INSTANCE;
	}

	public Set<String> getOpenEditorsNormalizedPaths() {
		if (!PlatformUI.isWorkbenchRunning()) {
			return null;
		}

		AtomicReference<Set<String>> openEditorsPaths = new AtomicReference<>();
		Display display = PlatformUI.getWorkbench().getDisplay();
		Runnable collect = () -> openEditorsPaths.set(collectOpenEditorsNormalizedPaths());

		if (Display.getCurrent() == display) {
			collect.run();
		} else {
			display.syncExec(collect);
		}

		return openEditorsPaths.get();
	}

	private Set<String> collectOpenEditorsNormalizedPaths() {
		Set<String> paths = new LinkedHashSet<>();

		for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows()) {
			for (IWorkbenchPage page : window.getPages()) {
				for (IEditorReference editorReference : page.getEditorReferences()) {
					try {
						IFile file = ResourceUtil.getFile(editorReference.getEditorInput());

						if (file != null && file.getLocation() != null) {
							paths.add(AIPathUtils.INSTANCE.normalizePath(file.getLocation().toOSString()));
						}
					} catch (PartInitException e) {
						// An editor whose input cannot be restored has no file to report.
					}
				}
			}
		}

		return paths;
	}
}
