// Stand-in for the host IDE's class ro.evvono.dvt.utils.DVTFileUtils.
package ro.evvono.dvt.utils;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;

public class DVTFileUtils {
	private static final DVTFileUtils instance = new DVTFileUtils();

	// Glob characters and the path-safe text that stands for each while a path is normalized.
	private static final String[][] GLOB_REPLACEMENTS = { { "*", "__DVT_STAR__" }, { "?", "__DVT_QMARK__" },
			{ "[", "__DVT_LBRACKET__" }, { "]", "__DVT_RBRACKET__" }, { "{", "__DVT_LBRACE__" }, { "}", "__DVT_RBRACE__" } };
	private static final Pattern DRIVE_LETTER = Pattern.compile("^[A-Za-z]:.*", Pattern.DOTALL);

	public static DVTFileUtils getInstance() {
		return instance;
	}

	/**
	 * The workspace file at the absolute path (or path relative to the project), or null when
	 * there is no such existing file.
	 */
	public IFile findProjectFile(IProject project, String path) {
		if (path == null) {
			return null;
		}
		IPath filePath = IPath.fromOSString(path);
		IFile file = null;
		if (!filePath.isAbsolute() && project != null) {
			file = project.getFile(filePath);
		} else if (project != null && project.getLocation() != null && project.getLocation().isPrefixOf(filePath)) {
			file = project.getFile(filePath.makeRelativeTo(project.getLocation()));
		} else {
			file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(filePath);
		}
		return file != null && file.exists() ? file : null;
	}

	public IFile getEditorFile(IEditorPart editor) {
		if (editor == null || editor.getEditorInput() == null) {
			return null;
		}
		return editor.getEditorInput().getAdapter(IFile.class);
	}

	/**
	 * The file's text: the open editor's buffer if there is one, else the file on disk; null when
	 * it cannot be read.
	 */
	public String readFileContent(IFile file) {
		IDocument document = getDocument(file);
		return document == null ? null : document.get();
	}

	/**
	 * Lines fromLine to toLine (1-based, inclusive) with their line ends; "" when they cannot be read.
	 * 
	 * @param document the text to take the lines from; null to read the file
	 */
	public String getLinesFromFile(IFile file, int fromLine, int toLine, IDocument document) {
		IDocument doc = document != null ? document : getDocument(file);
		if (doc == null) {
			return "";
		}
		try {
			int from = Math.max(fromLine, 1) - 1;
			int to = Math.min(toLine, doc.getNumberOfLines()) - 1;
			if (to < from) {
				return "";
			}
			int start = doc.getLineOffset(from);
			return doc.get(start, doc.getLineOffset(to) + doc.getLineLength(to) - start);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	private IDocument getDocument(IFile file) {
		if (file == null) {
			return null;
		}
		ITextFileBuffer buffer = FileBuffers.getTextFileBufferManager().getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
		if (buffer != null) {
			return buffer.getDocument();
		}
		try (InputStream in = file.getContents(true)) {
			return new Document(new String(in.readAllBytes(), file.getCharset()));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Opens the file (in the workspace or not) in the editor of that id and selects the range.
	 * Callable off the UI thread.
	 */
	public void openEditorWithOffset(File file, int offset, int length, boolean activate, String editorId) {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IEditorPart editor = open(file, editorId, activate);
			if (editor instanceof ITextEditor textEditor) {
				textEditor.selectAndReveal(offset, length);
			}
		});
	}

	/**
	 * Opens the file in its default editor and reveals the line (1-based; none when below 1).
	 * Callable off the UI thread.
	 */
	public void openEditor(File file, int line) {
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			IEditorPart editor = open(file, null, true);
			if (line > 0 && editor instanceof ITextEditor textEditor) {
				IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
				try {
					textEditor.selectAndReveal(document.getLineOffset(line - 1), 0);
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	private IEditorPart open(File file, String editorId, boolean activate) {
		IWorkbenchPage page = DVTUiUtils.getActivePage();
		if (page == null) {
			return null;
		}
		try {
			IFile iFile = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(IPath.fromOSString(file.getAbsolutePath()));
			if (iFile != null && iFile.exists()) {
				return editorId == null ? IDE.openEditor(page, iFile, activate) : IDE.openEditor(page, iFile, editorId, activate);
			}
			return IDE.openEditorOnFileStore(page, EFS.getLocalFileSystem().getStore(file.toURI()));
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public String replaceSpecialCharactersInGlobPattern(String pattern) {
		for (String[] replacement : GLOB_REPLACEMENTS) {
			pattern = pattern.replace(replacement[0], replacement[1]);
		}
		return pattern;
	}

	public String undoSpecialCharactersInGlobPatternReplacement(String pattern) {
		for (String[] replacement : GLOB_REPLACEMENTS) {
			pattern = pattern.replace(replacement[1], replacement[0]);
		}
		return pattern;
	}

	public boolean pathStartsWithADriveLetter(String path) {
		return path != null && DRIVE_LETTER.matcher(path).matches();
	}

	public boolean isProjectAdded(IResourceDelta delta, IResource resource) {
		return resource.getType() == IResource.PROJECT && delta.getKind() == IResourceDelta.ADDED;
	}

	public boolean isProjectRemoved(IResourceDelta delta, IResource resource) {
		return resource.getType() == IResource.PROJECT && delta.getKind() == IResourceDelta.REMOVED;
	}

	/**
	 * A project opened, closed or given a new description.
	 */
	public boolean isProjectChanged(IResourceDelta delta, IResource resource) {
		return resource.getType() == IResource.PROJECT && delta.getKind() == IResourceDelta.CHANGED
				&& (delta.getFlags() & (IResourceDelta.OPEN | IResourceDelta.DESCRIPTION)) != 0;
	}
}
