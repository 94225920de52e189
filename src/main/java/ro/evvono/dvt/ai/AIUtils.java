package ro.evvono.dvt.ai;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.Problem;
import ro.evvono.dvt.ai.model.responses.OpenDirectoryPickerResponse;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class AIUtils {

	public static final String AI_PROTECT_FILE_PATH = ".dvt/ai/protect";

	private static final String NOTIFICATION_TITLE = "DVT AI";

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

		IContainer container = ResourcesPlugin.getWorkspace().getRoot().getContainerForLocation(Path.fromOSString(activeProjectPath.toString()));

		return container == null ? null : container.getProject();
	}

	public void writeToAiConsole(LogTarget target, String message, LogSeverity severity, String popup) {
		writeToConsole(message, severity);

		Display display = getWorkbenchDisplay();

		if (popup != null && display != null) {
			display.asyncExec(() -> openNotification(popup, severity, List.of(), 0));
		}
	}

	public String writeToAiConsoleWithActions(LogTarget target, String message, LogSeverity severity, String popup, List<String> actions) throws InterruptedException, ExecutionException {
		writeToConsole(message, severity);

		String text = popup != null ? popup : message;
		Display display = getWorkbenchDisplay();

		if (display == null) {
			return null;
		}

		if (Display.getCurrent() == display) {
			return openNotification(text, severity, actions, 0);
		}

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
			return CompletableFuture.completedFuture("");
		}

		return openNotificationLater(display, text, severity, actions, timeoutMillis).thenApply(action -> action == null ? "" : action);
	}

	public void showProtectedFileAccessNotification(String fileName, int protectFileLine) {
		throw new UnsupportedOperationException();
	}

	public java.nio.file.Path resolveFilePath(String fileNameOrPath) {
		String fullPath = AIPathUtils.INSTANCE.normalizeAndMakePathAbsolute(fileNameOrPath, getSelectedProject());

		return fullPath == null ? null : Paths.get(fullPath);
	}

	public String getMd5Hash(String content) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");

			return HexFormat.of().formatHex(md5.digest(content.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public IDocument getDocumentFromPath(IProject iProject, String fullPath) {
		IFile iFile = DVTFileUtils.getInstance().findProjectFile(iProject, fullPath);

		if (iFile != null && iFile.exists()) {
			return getDocumentFromFile(iFile);
		}

		if (fullPath == null || !new File(fullPath).isFile()) {
			return null;
		}

		return getDocument(Path.fromOSString(fullPath), LocationKind.LOCATION);
	}

	public OpenDirectoryPickerResponse openDirectoryPickerTestMode() {
		java.nio.file.Path activeProjectPath = Utils.getActiveProjectPath();

		return new OpenDirectoryPickerResponse(activeProjectPath == null ? null : activeProjectPath.toString());
	}

	public String getActiveEditorFullPath() {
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

	public void createFolderRecursively(IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		}

		if (folder.getParent() instanceof IFolder parent) {
			createFolderRecursively(parent);
		}

		folder.create(true, true, null);
	}

	public IDocument getDocumentFromFile(IFile iFile) {
		return getDocument(iFile.getFullPath(), LocationKind.IFILE);
	}

	public boolean isPromptExpansionEditor(IEditorPart editorPart) {
		throw new UnsupportedOperationException();
	}

	public void onDidAccessProtectedFile(String fullPath, int protectFileLine) {
		throw new UnsupportedOperationException();
	}

	public ITextSelection getTextSelectionFromActiveEditor(IEditorPart editorPart) {
		if (editorPart == null) {
			return null;
		}

		return onUiThread(() -> {
			ISelectionProvider selectionProvider = editorPart.getSite().getSelectionProvider();
			ISelection selection = selectionProvider == null ? null : selectionProvider.getSelection();

			return selection instanceof ITextSelection textSelection ? textSelection : null;
		});
	}

	public String getEditorContentWithCursorPosition(IEditorPart editorPart, ITextSelection textSelection) {
		throw new UnsupportedOperationException();
	}

	public String addCursorIndicatorToSelection(String selectedCode, IEditorPart editorPart) {
		throw new UnsupportedOperationException();
	}

	public String getSingleLineCommentForLanguageId(String langId) {
		if (langId == null) {
			return null;
		}

		return switch (langId.toLowerCase()) {
			case "vhdl" -> "--";
			case "systemverilog", "verilog", "vlog", "sv", "e" -> "//";
			default -> null;
		};
	}

	public String getPromptInsertionFromFilePath(IProject iProject, String fullPath) {
		String relativePath = AIPathUtils.INSTANCE.makePathRelativeToProject(fullPath, iProject);

		return relativePath == null ? fullPath : relativePath;
	}

	/**
	 * A name holding ':' or whitespace is wrapped in backticks so that the prompt reads it as one
	 * reference instead of stopping at the first separator.
	 */
	public String sanitizeSymbolName(String symbolName) {
		if (symbolName == null || !symbolName.matches("(?s).*[:\\s].*")) {
			return symbolName;
		}

		return "`" + symbolName.replace("`", "\\`") + "`";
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
		AIConsole.TOOLS.logError(message + stackTrace);
	}

	public IRfNamedElementAndScope getNamedElementAndScopeAtEditorPosition(EditorPosition editorPosition) {
		throw new UnsupportedOperationException();
	}

	public List<Problem> getProblemsForFile(String fullPath, IProject iProject, boolean includeWarnings, boolean includeLintingProblems) {
		throw new UnsupportedOperationException();
	}

	public EditorPosition getEditorPositionFromDefElement(IRfDefElement defElement) {
		throw new UnsupportedOperationException();
	}

	private void writeToConsole(String message, LogSeverity severity) {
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
		int kind = severity == LogSeverity.ERROR ? MessageDialog.ERROR
				: severity == LogSeverity.WARNING ? MessageDialog.WARNING : MessageDialog.INFORMATION;
		String[] labels = actions == null || actions.isEmpty() ? new String[] { "OK" } : actions.toArray(String[]::new);
		MessageDialog dialog = new MessageDialog(DVTUiUtils.getActiveWorkbenchShell(), NOTIFICATION_TITLE, null, text, kind, 0, labels);
		// Closing the shell, unlike close(), makes open() answer SWT.DEFAULT instead of the first button.
		Runnable closeDialog = () -> {
			Shell shell = dialog.getShell();

			if (shell != null && !shell.isDisposed()) {
				shell.close();
			}
		};

		if (timeoutMillis > 0) {
			Display.getCurrent().timerExec(timeoutMillis, closeDialog);
		}

		int pressed = dialog.open();

		if (timeoutMillis > 0) {
			Display.getCurrent().timerExec(-1, closeDialog);
		}

		if (actions == null || pressed < 0 || pressed >= actions.size()) {
			return null;
		}

		return actions.get(pressed);
	}

	private CompletableFuture<String> openNotificationLater(Display display, String text, LogSeverity severity, List<String> actions, int timeoutMillis) {
		CompletableFuture<String> pressedAction = new CompletableFuture<>();

		display.asyncExec(() -> {
			try {
				pressedAction.complete(openNotification(text, severity, actions, timeoutMillis));
			} catch (RuntimeException e) {
				pressedAction.completeExceptionally(e);
			}
		});

		return pressedAction;
	}

	private IDocument getDocument(IPath location, LocationKind locationKind) {
		ITextFileBufferManager bufferManager = FileBuffers.getTextFileBufferManager();

		try {
			bufferManager.connect(location, locationKind, null);

			try {
				ITextFileBuffer buffer = bufferManager.getTextFileBuffer(location, locationKind);

				return buffer == null ? null : buffer.getDocument();
			} finally {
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

	private static <T> T onUiThread(Supplier<T> supplier) {
		Display display = getWorkbenchDisplay();

		if (display == null) {
			return null;
		}

		if (Display.getCurrent() == display) {
			return supplier.get();
		}

		AtomicReference<T> result = new AtomicReference<>();
		display.syncExec(() -> result.set(supplier.get()));

		return result.get();
	}
}
