/*
 * Records where the user edits text files, as line ranges per file, and turns the newest ranges
 * into code snippets. start registers this object as a file buffer listener, and each text buffer
 * of a workspace file gets a document listener. That listener's before- and after-change callbacks
 * feed edited, which updates the shared hotspots list under the list's own lock. getHotspots
 * copies the list under the same lock, then reads each file and cuts a snippet around each range.
 */
package ro.evvono.dvt.ai;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.IFileBuffer;
import org.eclipse.core.filebuffers.IFileBufferListener;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.ResourceUtil;

import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Keeps the line ranges edited in the documents of files (the hotspots), the most recent last:
 * an edit next to or over a hotspot of its file joins it, hotspots below an edit move with the
 * lines it adds or removes, and one that holds the edit grows or shrinks by them.
 */
public class HotspotManager implements IFileBufferListener {

	/**
	 * Cap on the list; when an addition exceeds it, the oldest entry, at index 0, is dropped.
	 */
	private static final int MAX_HOTSPOTS = 100;
	/**
	 * Context added above and below each hotspot, clamped to the file's first and last lines.
	 */
	private static final int SURROUNDING_LINES = 3;

	private static final HotspotManager INSTANCE = new HotspotManager();

	/** Lines are 0-based. */
	private static class Hotspot {
		private final IFile file;
		private final String path;
		private int startLine;
		private int endLine;

		Hotspot(IFile file, String path, int startLine, int endLine) {
			this.file = file;
			this.path = path;
			this.startLine = startLine;
			this.endLine = endLine;
		}
	}

	/**
	 * Oldest first, newest last; every access synchronizes on the list itself, and entries are
	 * changed in place under that lock.
	 */
	private final List<Hotspot> hotspots = new ArrayList<>();
	/**
	 * One listener per text buffer, so it can be found again on dispose and is never attached
	 * twice.
	 */
	private final Map<IFileBuffer, IDocumentListener> documentListeners = new ConcurrentHashMap<>();

	private HotspotManager() {
	}

	/**
	 * Follows the documents of the file buffers open now and of those opened later.
	 */
	public void start() {
		// The listener is added before existing buffers are walked, so a buffer opened in between
		// is not missed; if such a buffer is seen twice, putIfAbsent in bufferCreated keeps one
		// listener.
		FileBuffers.getTextFileBufferManager().addFileBufferListener(this);
		for (IFileBuffer buffer : FileBuffers.getTextFileBufferManager().getFileBuffers()) {
			bufferCreated(buffer);
		}
	}

	/**
	 * The recent hotspots with SURROUNDING_LINES lines around each, newest first; files the
	 * protect file restricts are left out.
	 */
	public List<CodeSnippet> getHotspots(int maxNumberOfHotspots, boolean onlyOpenEditors, String excludedFilePath) {
		Set<String> openEditorsPaths = onlyOpenEditors ? getOpenEditorsNormalizedPaths() : null;
		List<Hotspot> recent;
		synchronized (hotspots) {
			// Copies are taken so positions cannot shift while files are read outside the lock;
			// reversed puts the newest first.
			recent = hotspots.reversed().stream().map(h -> new Hotspot(h.file, h.path, h.startLine, h.endLine)).toList();
		}
		List<CodeSnippet> snippets = new ArrayList<>();
		for (Hotspot hotspot : recent) {
			// Skipped files do not count toward the limit, and a limit of zero or less gives an
			// empty list.
			if (snippets.size() >= maxNumberOfHotspots) {
				break;
			}
			String text = DVTFileUtils.getInstance().readFileContent(hotspot.file);
			if (text == null || hotspot.path.equals(excludedFilePath) || openEditorsPaths != null && !openEditorsPaths.contains(hotspot.path)
					|| AIProtectManager.INSTANCE.isFileProtected(hotspot.path, hotspot.file.getProject())) {
				continue;
			}
			IDocument document = new Document(text);
			int fromLine = Math.max(1, hotspot.startLine + 1 - SURROUNDING_LINES);
			int toLine = Math.min(document.getNumberOfLines(), hotspot.endLine + 1 + SURROUNDING_LINES);
			snippets.add(new CodeSnippet(DVTFileUtils.getInstance().getLinesFromFile(hotspot.file, fromLine, toLine, document),
					AIPathUtils.INSTANCE.makePathRelativeToProject(hotspot.path, hotspot.file.getProject()), fromLine, toLine));
		}
		return snippets;
	}

	private void edited(IFile file, int startLine, int endLine, int addedLines) {
		String path = AIPathUtils.INSTANCE.normalizePath(file.getLocation().toOSString());
		synchronized (hotspots) {
			Hotspot joined = null;
			for (Hotspot hotspot : hotspots) {
				if (!hotspot.path.equals(path)) {
					continue;
				}
				if (hotspot.startLine > startLine) {
					hotspot.startLine = Math.max(startLine, hotspot.startLine + addedLines);
					hotspot.endLine = Math.max(hotspot.startLine, hotspot.endLine + addedLines);
				} else if (hotspot.endLine >= startLine) {
					hotspot.endLine = Math.max(startLine, hotspot.endLine + addedLines);
				}
				// Adjacency counts as touching: a hotspot ending on the line just above the edit,
				// or starting just below it, is joined.
				if (joined == null && hotspot.startLine <= endLine + 1 && startLine <= hotspot.endLine + 1) {
					joined = hotspot;
				}
			}
			if (joined == null) {
				joined = new Hotspot(file, path, startLine, endLine);
			} else {
				hotspots.remove(joined);
				joined.startLine = Math.min(joined.startLine, startLine);
				joined.endLine = Math.max(joined.endLine, endLine);
			}
			hotspots.add(joined);
			if (hotspots.size() > MAX_HOTSPOTS) {
				hotspots.remove(0);
			}
		}
	}

	@Override
	public void bufferCreated(IFileBuffer buffer) {
		// Non-text buffers, buffers outside the workspace and files with no local location get no
		// listener.
		IFile file = FileBuffers.getWorkspaceFileAtLocation(buffer.getLocation());
		if (!(buffer instanceof ITextFileBuffer textBuffer) || file == null || file.getLocation() == null) {
			return;
		}
		IDocumentListener listener = new IDocumentListener() {
			private int removedLines;

			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
				try {
					IDocument document = event.getDocument();
					removedLines = document.getLineOfOffset(event.getOffset() + event.getLength()) - document.getLineOfOffset(event.getOffset());
				} catch (BadLocationException e) {
					removedLines = 0;
				}
			}

			@Override
			public void documentChanged(DocumentEvent event) {
				try {
					IDocument document = event.getDocument();
					int startLine = document.getLineOfOffset(event.getOffset());
					int endLine = document.getLineOfOffset(event.getOffset() + event.getText().length());
					edited(file, startLine, endLine, endLine - startLine - removedLines);
				} catch (BadLocationException e) {
					// The event does not fit the document: nothing to record.
				}
			}
		};
		if (documentListeners.putIfAbsent(buffer, listener) == null) {
			textBuffer.getDocument().addDocumentListener(listener);
		}
	}

	@Override
	public void bufferDisposed(IFileBuffer buffer) {
		IDocumentListener listener = documentListeners.remove(buffer);
		// Only text buffers ever get an entry, so the cast holds for any buffer found here.
		if (listener != null) {
			((ITextFileBuffer) buffer).getDocument().removeDocumentListener(listener);
		}
	}

	/**
	 * A reload from the file is not an edit.
	 */
	@Override
	public void bufferContentAboutToBeReplaced(IFileBuffer buffer) {
		bufferDisposed(buffer);
	}

	@Override
	public void bufferContentReplaced(IFileBuffer buffer) {
		// Reattaches the listener removed before the reload, so later edits are recorded again.
		bufferCreated(buffer);
	}

	@Override
	public void stateChanging(IFileBuffer buffer) {
	}

	@Override
	public void dirtyStateChanged(IFileBuffer buffer, boolean isDirty) {
	}

	@Override
	public void stateValidationChanged(IFileBuffer buffer, boolean isStateValidated) {
	}

	@Override
	public void underlyingFileMoved(IFileBuffer buffer, IPath path) {
	}

	@Override
	public void underlyingFileDeleted(IFileBuffer buffer) {
	}

	@Override
	public void stateChangeFailed(IFileBuffer buffer) {
	}

	public static HotspotManager getInstance() {
		return INSTANCE;
	}

	public Set<String> getOpenEditorsNormalizedPaths() {
		// Collected through AIUtils.onUiThread, as workbench windows and editor references belong
		// to the UI thread.
		return AIUtils.onUiThread(this::collectOpenEditorsNormalizedPaths);
	}

	private Set<String> collectOpenEditorsNormalizedPaths() {
		// A set, so a file open in several editors, pages or windows is listed once, in order of
		// discovery.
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
