/*
 * Helpers the AI integration uses to work with the IDE. They find the selected project and resolve
 * paths through AIPathUtils, read documents through file buffers, and read an editor's caret and
 * selection. They also report to the AI console, optionally with a notice dialog. Every notice is
 * written to the main console first; the dialog then opens directly on the UI thread, or is queued
 * through openNotificationLater, whose future carries the label of the pressed button. Editor
 * reads go through onUiThread, which runs inline on the workbench display thread, blocks in
 * syncExec from other threads, and answers null when no workbench runs.
 */
package ro.evvono.dvt.ai;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class AIUtils {

	public static final String AI_PROTECT_FILE_PATH = ".dvt/ai/protect";

	/**
	 * Marker spliced into editor text at the caret by getEditorContentWithCursorPosition and
	 * addCursorIndicatorToSelection.
	 */
	public static final String CURSOR_INDICATOR = "<cursor>";

	private static final String NOTIFICATION_TITLE = "DVT AI";
	/**
	 * Both messages are filled by String.format with the file name or path (%s) and the
	 * protect-file line (%d).
	 */
	private static final String PROTECTED_FILE_ACCESS_MSG = "Access to '%s' is restricted by line %d of the protect file.";
	private static final String PROTECTED_FILE_ACCESSED_MSG = "Protected file '%s' was accessed (line %d of the protect file).";
	private static final String OPEN_PROTECT_FILE_BUTTON_NAME = "Open protect file";
	/**
	 * 60 * 1000 = 60000 ms: after one minute an unanswered protected-file notice closes itself and
	 * its future completes with "".
	 */
	private static final int PROTECTED_FILE_NOTIFICATION_TIMEOUT_MILISECONDS = 60 * 1000;
	/**
	 * Anchored at the end only: in "a:b:3-7" it matches ":3-7", while a range in the middle of a
	 * name is not matched.
	 */
	private static final Pattern LINE_RANGE_SUFFIX = Pattern.compile(":\\d+-\\d+$");

	/**
	 * Eager singleton; the private constructor keeps this as the only instance.
	 */
	private static final AIUtils INSTANCE = new AIUtils();

	private AIUtils() {
	}

	public static AIUtils getInstance() {
		return INSTANCE;
	}

	public IProject getSelectedProject() {
		java.nio.file.Path activeProjectPath = Utils.getActiveProjectPath();

		if (activeProjectPath == null) {
			return null;
		}

		// Maps the file-system location to a workspace container; this is null when the path lies
		// outside the workspace, and then no project is answered.
		IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(Path.fromOSString(activeProjectPath.toString()));

		return container == null ? null : container.getProject();
	}

	/**
	 * The message always goes to the main console; when a popup is given and a workbench runs, it
	 * is queued as a dialog with a single OK button and no timeout, and this call does not wait
	 * for it.
	 */
	public void writeToAiConsole(LogTarget target, String message, LogSeverity severity, String popup) {
		writeToConsole(message, severity);

		Display display = getWorkbenchDisplay();

		if (popup != null && display != null) {
			// asyncExec keeps the caller from blocking; the pressed label is discarded.
			display.asyncExec(() -> openNotification(popup, severity, List.of(), 0));
		}
	}

	/**
	 * Blocks until the dialog closes and answers the pressed label, or null when it was closed
	 * without an action or no workbench runs; an exception from the dialog surfaces as
	 * ExecutionException from get().
	 */
	public String writeToAiConsoleWithActions(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions) throws InterruptedException, ExecutionException {
		writeToConsole(message, severity);

		String text = popup != null ? popup : message;
		Display display = getWorkbenchDisplay();

		if (display == null) {
			return null;
		}

		// Already on the UI thread the dialog must be opened directly: waiting on the future here
		// would block the only thread able to run the queued dialog.
		if (Display.getCurrent() == display) {
			return openNotification(text, severity, actions, 0);
		}

		// Timeout 0 means the dialog stays open until the user closes it.
		return openNotificationLater(display, text, severity, actions, 0).get();
	}

	/**
	 * The future completes with the empty string when the notice is closed without a button or
	 * times out, because callers switch on the label.
	 */
	public CompletableFuture<String> writeToAiConsoleWithActionsAsync(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions, int timeoutMillis) {
		writeToConsole(message, severity);

		String text = popup != null ? popup : message;
		Display display = getWorkbenchDisplay();

		if (display == null) {
			// Completing at once with "" lets callers' thenAccept still run, with no label
			// matched.
			return CompletableFuture.completedFuture("");
		}

		// openNotification answers null for a close or a timeout; mapping it to "" is what the
		// comment above promises callers.
		return openNotificationLater(display, text, severity, actions, timeoutMillis).thenApply(action -> action == null ? "" : action);
	}

	public void showProtectedFileAccessNotification(String fileName, int protectFileLine) {
		String message = String.format(PROTECTED_FILE_ACCESS_MSG, fileName, protectFileLine);
		// The same text serves as console line and dialog text; the only button opens the protect
		// file.
		writeToAiConsoleWithActionsAsync(LogTarget.AI_CONSOLE, message, LogSeverity.WARNING, message,
				List.of(OPEN_PROTECT_FILE_BUTTON_NAME), PROTECTED_FILE_NOTIFICATION_TIMEOUT_MILISECONDS)
				.thenAccept(buttonName -> {
					if (OPEN_PROTECT_FILE_BUTTON_NAME.equals(buttonName)) {
						// Reached only when the button was pressed; a timeout or a close yields ""
						// and nothing opens.
						openProtectFile(protectFileLine);
					}
				});
	}

	/**
	 * Opens the selected project's protect file at that line; false when the project has none.
	 */
	public boolean openProtectFile(int line) {
		java.nio.file.Path protectFilePath = AIPathUtils.INSTANCE.getProtectFilePath(getSelectedProject());
		if (protectFilePath == null) {
			return false;
		}
		// Queued, so true is answered before the editor has opened.
		Display.getDefault().asyncExec(() -> DVTFileUtils.getInstance().openEditor(protectFilePath.toFile(), line));
		return true;
	}

	public java.nio.file.Path resolveFilePath(String fileNameOrPath) {
		// Names and relative paths are made absolute against the selected project; a null from
		// AIPathUtils stays null instead of becoming a Path.
		String fullPath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(fileNameOrPath, getSelectedProject());

		return fullPath == null ? null : Paths.get(fullPath);
	}

	public String getMd5Hash(String content) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			// MD5 of the UTF-8 bytes, as 32 lowercase hex characters from HexFormat.of().
			return HexFormat.of().formatHex(md5.digest(content.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is reported unchecked.
			throw new IllegalStateException(e);
		}
	}

	public IDocument getDocumentFromPath(IProject iProject, String fullPath) {
		// Workspace files are read through their IFile first; the code below falls back to plain
		// file-system paths for files outside the project.
		IFile iFile = DVTFileUtils.getInstance().findProjectFile(iProject, fullPath);

		if (iFile != null && iFile.exists()) {
			return getDocumentFromFile(iFile);
		}

		// isFile rejects directories as well as missing paths.
		if (fullPath == null || !new File(fullPath).isFile()) {
			return null;
		}

		// LOCATION makes the file buffer treat the path as a file-system location.
		return getDocument(Path.fromOSString(fullPath), LocationKind.LOCATION);
	}

	public OpenDirectoryPickerResponse openDirectoryPickerTestMode() {
		java.nio.file.Path activeProjectPath = Utils.getActiveProjectPath();

		// No dialog is shown; the active project's path stands in as the picked directory, or null
		// when there is none.
		return new OpenDirectoryPickerResponse(activeProjectPath == null ? null : activeProjectPath.toString());
	}

	public String getActiveEditorFullPath() {
		// Workbench page and editor state must be read on the UI thread.
		return onUiThread(() -> {
			IWorkbenchPage activePage = DVTUiUtils.getActivePage();
			IEditorPart activeEditor = activePage == null ? null : activePage.getActiveEditor();
			IFile editorFile = activeEditor == null ? null : DVTFileUtils.getInstance().getEditorFile(activeEditor);

			if (editorFile == null || editorFile.getLocation() == null) {
				return null;
			}

			return AIPathUtils.INSTANCE.normalizePath(editorFile.getLocation().toOSString());
		});
	}

	/**
	 * Missing ancestors are created first, top down; the recursion stops at the first existing
	 * folder or at a parent that is not a folder, such as the project.
	 */
	public void createFolderRecursively(IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		}

		if (folder.getParent() instanceof IFolder parent) {
			createFolderRecursively(parent);
		}

		// force and local are both true, with no progress monitor.
		folder.create(true, true, null);
	}

	public IDocument getDocumentFromFile(IFile iFile) {
		// getFullPath is workspace-relative, which is why IFILE is the location kind here.
		return getDocument(iFile.getFullPath(), LocationKind.IFILE);
	}

	/**
	 * The core shows an expanded prompt through openFile with a content: a text editor on a
	 * string, not on a file.
	 */
	public boolean isPromptExpansionEditor(IEditorPart editorPart) {
		// IFileEditorInput is itself an IStorageEditorInput, so the last test is what excludes
		// editors on real files.
		return editorPart instanceof ITextEditor && editorPart.getEditorInput() instanceof IStorageEditorInput
				&& !(editorPart.getEditorInput() instanceof IFileEditorInput);
	}

	public void onDidAccessProtectedFile(String fullPath, int protectFileLine) {
		// Console only: the null popup means no dialog.
		writeToAiConsole(LogTarget.AI_CONSOLE, String.format(PROTECTED_FILE_ACCESSED_MSG, fullPath, protectFileLine),
				LogSeverity.WARNING, null);
	}

	public ITextSelection getTextSelectionFromActiveEditor(IEditorPart editorPart) {
		// Checked before the UI hop so a null editor costs no syncExec.
		if (editorPart == null) {
			return null;
		}

		return onUiThread(() -> {
			ISelectionProvider selectionProvider = editorPart.getSite().getSelectionProvider();
			ISelection selection = selectionProvider == null ? null : selectionProvider.getSelection();

			// Non-text selections, a missing provider and a headless run all give null.
			return selection instanceof ITextSelection textSelection ? textSelection : null;
		});
	}

	/**
	 * The editor's text with CURSOR_INDICATOR at the caret (at the selection's start when the
	 * caret is unknown); null when the editor has no text.
	 */
	public String getEditorContentWithCursorPosition(IEditorPart editorPart, ITextSelection textSelection) {
		// Only text editors expose a document; other editor parts give null.
		IDocument document = editorPart instanceof ITextEditor textEditor ? textEditor.getDocumentProvider().getDocument(editorPart.getEditorInput()) : null;
		if (document == null) {
			return null;
		}
		String content = document.get();
		int caret = getCaretOffset(editorPart);
		// Unknown caret (-1) falls back to the selection start, then the offset is clamped to the
		// text: with 10 characters and caret 12 the marker goes at 10, the very end.
		caret = Math.min(caret < 0 ? textSelection.getOffset() : caret, content.length());

		// For content "ab" and caret 1 the result is "a<cursor>b".
		return content.substring(0, caret) + CURSOR_INDICATOR + content.substring(caret);
	}

	/**
	 * The caret is at one end of the selection: the code gets CURSOR_INDICATOR at that end.
	 */
	public String addCursorIndicatorToSelection(String selectedCode, IEditorPart editorPart) {
		ITextSelection textSelection = getTextSelectionFromActiveEditor(editorPart);
		int caret = getCaretOffset(editorPart);
		// The caret is made relative to the selection and clamped to [0, length]: a selection at
		// offset 100 of 20 characters gives index 20 for caret 120 and 0 for caret 100; with no
		// selection or an unknown caret the marker goes first.
		int index = textSelection == null || caret < 0 ? 0 : Math.max(0, Math.min(caret - textSelection.getOffset(), selectedCode.length()));

		return selectedCode.substring(0, index) + CURSOR_INDICATOR + selectedCode.substring(index);
	}

	/**
	 * Answers the caret as a document offset, or -1 when the editor has no text viewer or no
	 * workbench runs.
	 */
	private int getCaretOffset(IEditorPart editorPart) {
		Integer caret = onUiThread(() -> {
			ITextViewer viewer = editorPart.getAdapter(ITextViewer.class);
			if (viewer == null) {
				return -1;
			}
			// The widget offset counts only the text shown in the widget, not the whole document.
			int widgetCaret = viewer.getTextWidget().getCaretOffset();
			// ITextViewerExtension5 maps through folded or projected regions; other viewers only
			// show one visible region, so adding its start gives the document offset.
			return viewer instanceof ITextViewerExtension5 extension ? extension.widgetOffset2ModelOffset(widgetCaret)
					: widgetCaret + viewer.getVisibleRegion().getOffset();
		});

		// null comes from onUiThread when no workbench runs.
		return caret == null ? -1 : caret;
	}

	public String getSingleLineCommentForLanguageId(String langId) {
		if (langId == null) {
			return null;
		}

		// Matching ignores case, so "SV" gives "//" and "VHDL" gives "--"; unknown ids and null
		// give null.
		return switch (langId.toLowerCase()) {
			case "vhdl" -> "--";
			case "systemverilog", "verilog", "vlog", "sv", "e" -> "//";
			default -> null;
		};
	}

	public String getPromptInsertionFromFilePath(IProject iProject, String fullPath) {
		String relativePath = AIPathUtils.INSTANCE.makePathRelativeToProject(fullPath, iProject);

		// Files outside the project keep the full path in the prompt.
		return relativePath == null ? fullPath : relativePath;
	}

	/**
	 * Escapes the ':' of a name, which would otherwise end the "#file:" reference early. A trailing
	 * ":<start>-<end>" line range is the reference's own separator and is kept.
	 */
	public String sanitizeSymbolName(String symbolName) {
		if (symbolName == null) {
			return null;
		}
		Matcher lineRange = LINE_RANGE_SUFFIX.matcher(symbolName);
		// For "a:b:3-7" the name ends at 3, giving "a\:b:3-7"; without a range, "a:b" becomes
		// "a\:b" in full.
		int nameEnd = lineRange.find() ? lineRange.start() : symbolName.length();

		return symbolName.substring(0, nameEnd).replace(":", "\\:") + symbolName.substring(nameEnd);
	}

	public void writeDebugToAIToolsConsole(String message) {
		AIConsole.TOOLS.logDebug(message);
	}

	public void writeErrorToAIToolsConsole(String message) {
		AIConsole.TOOLS.logError(message);
	}

	public void writeErrorToAIToolsConsole(String message, Exception e) {
		StringWriter stackTrace = new StringWriter();
		e.printStackTrace(new PrintWriter(stackTrace));
		// The stack trace is appended right after the message, with no separator.
		AIConsole.TOOLS.logError(message + stackTrace);
	}

	public IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition editorPosition) {
		RfMixedLangProject model = RfMixedLangManager.getInstance().getRfMixedLangProject(editorPosition.getFile().getProject(), false);
		// The project may have no model yet, which gives null; otherwise the element is looked up
		// by file and offset.
		return model == null ? null : model.getNamedElementAndScope(editorPosition.getFile(), editorPosition.getOffset());
	}

	/**
	 * The host's problem markers of the file, with the 3 lines around each. The host marks no lint
	 * problems of its own kind, so includeLintingProblems adds none.
	 */
	public List<Problem> getProblemsForFile(String fullPath, IProject iProject, boolean includeWarnings, boolean includeLintingProblems) {
		IFile file = DVTFileUtils.getInstance().findProjectFile(iProject, fullPath);
		if (file == null) {
			// null means the file is not in the project; an empty list means it has no reported
			// problems.
			return null;
		}
		String path = AIPathUtils.INSTANCE.makePathRelativeToProject(fullPath, iProject);
		List<Problem> problems = new ArrayList<>();
		try {
			// includeSubtypes is true and DEPTH_ZERO limits the search to this file.
			for (IMarker marker : file.findMarkers(RfMixedLangManager.PROBLEM_MARKER, true, IResource.DEPTH_ZERO)) {
				// Markers without a severity count as info and so are skipped.
				int severity = marker.getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_INFO);
				// && binds before ||: errors are always kept, warnings only when includeWarnings
				// is set, info never.
				if (severity == IMarker.SEVERITY_ERROR || includeWarnings && severity == IMarker.SEVERITY_WARNING) {
					String severityName = severity == IMarker.SEVERITY_ERROR ? "error" : "warning";
					int line = marker.getAttribute(IMarker.LINE_NUMBER, 1);
					problems.add(new Problem(severityName.toUpperCase(), marker.getAttribute(IMarker.MESSAGE, ""), path == null ? fullPath : path, line,
							severityName, DVTFileUtils.getInstance().getLinesFromFile(file, line - 3, line + 3, null)));
				}
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
			// One marker failure drops the whole list and answers null.
			return null;
		}
		return problems;
	}

	public EditorPosition getEditorPositionFromDefElement(IRfDefElement defElement) {
		return defElement == null ? null : new EditorPosition(defElement.getFile(), defElement.getOffset());
	}

	private void writeToConsole(String message, LogSeverity severity) {
		// Anything other than ERROR or WARNING, null included, is logged as info.
		if (severity == LogSeverity.ERROR) {
			AIConsole.MAIN.logError(message);
		} else if (severity == LogSeverity.WARNING) {
			AIConsole.MAIN.logWarning(message);
		} else {
			AIConsole.MAIN.logInfo(message);
		}
	}

	/**
	 * Runs on the UI thread. Answers the label of the pressed action, or null when the notice is
	 * closed otherwise.
	 */
	private String openNotification(String text, LogSeverity severity, List<String> actions, int timeoutMillis) {
		// Maps the severity to the dialog icon the same way writeToConsole picks the log level.
		int kind = severity == LogSeverity.ERROR ? MessageDialog.ERROR
				: severity == LogSeverity.WARNING ? MessageDialog.WARNING : MessageDialog.INFORMATION;
		// With no actions the dialog still gets an "OK" button; pressing it gives index 0, which
		// the check below turns into null because the action list is empty.
		String[] labels = actions == null || actions.isEmpty() ? new String[] { "OK" } : actions.toArray(String[]::new);
		// Button 0 is the default button.
		MessageDialog dialog = new MessageDialog(DVTUiUtils.getActiveWorkbenchShell(), NOTIFICATION_TITLE, null, text, kind, 0, labels);
		// Closing the shell, unlike close(), makes open() answer SWT.DEFAULT instead of the first button.
		Runnable closeDialog = () -> {
			Shell shell = dialog.getShell();

			if (shell != null && !shell.isDisposed()) {
				shell.close();
			}
		};

		if (timeoutMillis > 0) {
			// Display.getCurrent is valid here because this method runs on the UI thread.
			Display.getCurrent().timerExec(timeoutMillis, closeDialog);
		}

		int pressed = dialog.open();

		if (timeoutMillis > 0) {
			// A delay of -1 cancels the pending timer, so it does not stay queued after the dialog
			// closed earlier.
			Display.getCurrent().timerExec(-1, closeDialog);
		}

		// A close or timeout gives SWT.DEFAULT (-1), which falls outside the action list, as does
		// the OK button of an empty list.
		if (actions == null || pressed < 0 || pressed >= actions.size()) {
			return null;
		}

		return actions.get(pressed);
	}

	private CompletableFuture<String> openNotificationLater(Display display, String text, LogSeverity severity, List<String> actions, int timeoutMillis) {
		CompletableFuture<String> pressedAction = new CompletableFuture<>();

		display.asyncExec(() -> {
			try {
				// Completed on the UI thread, so dependent thenAccept stages run there as well.
				pressedAction.complete(openNotification(text, severity, actions, timeoutMillis));
			} catch (RuntimeException e) {
				// Passing the failure on keeps a blocked get() from waiting forever; the caller
				// receives it as ExecutionException.
				pressedAction.completeExceptionally(e);
			}
		});

		return pressedAction;
	}

	private IDocument getDocument(IPath location, LocationKind locationKind) {
		ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();

		try {
			// The buffer exists only while connected, so connect must come before
			// getTextFileBuffer.
			bufferManager.connect(location, locationKind, null);

			try {
				ITextFileBuffer buffer = bufferManager.getTextFileBuffer(location, locationKind);

				return buffer == null ? null : buffer.getDocument();
			} finally {
				// The disconnect in finally balances the connect even when getTextFileBuffer
				// throws.
				bufferManager.disconnect(location, locationKind, null);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);

			return null;
		}
	}

	/**
	 * Null without a running workbench (headless runs), where notices are written to the console
	 * only.
	 */
	private static Display getWorkbenchDisplay() {
		return PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : null;
	}

	/**
	 * A null answer means either no workbench or a supplier that returned null; callers cannot
	 * tell these apart.
	 */
	static <T> T onUiThread(Supplier<T> supplier) {
		Display display = getWorkbenchDisplay();

		if (display == null) {
			return null;
		}

		if (Display.getCurrent() == display) {
			// On the display thread the supplier runs inline.
			return supplier.get();
		}

		AtomicReference<T> result = new AtomicReference<>();
		// syncExec blocks until the supplier has run; the AtomicReference carries its value back
		// to this thread.
		display.syncExec(() -> result.set(supplier.get()));

		return result.get();
	}
}
