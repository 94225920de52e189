/*
 * Binds the core's sessions to text editors. startEditorSession captures the editor that is active
 * on the UI thread and stores it under the core's session id. The core's start, stream and stop
 * messages then find the session by that id and drive it. runEditorRequest starts the flow from
 * the IDE side: it checks the active editor's file against the protect rules and sends the
 * selected text to the core, which answers in a session of its own.
 */
package ro.evvono.dvt.ai;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.ai.AIConstants.SessionTarget;
import ro.evvono.dvt.ai.model.LogSeverity;
import ro.evvono.dvt.ai.model.LogTarget;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AINoEditorException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectException;
import ro.evvono.dvt.ai.model.exceptions.AIProtectExceptionData;
import ro.evvono.dvt.ai.model.params.AssistantMessageStartParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStopParams;
import ro.evvono.dvt.ai.model.params.AssistantMessageStreamParams;
import ro.evvono.dvt.ai.model.params.EditorRequestParams;
import ro.evvono.dvt.ai.model.params.ShowHostSessionParams;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * The core's sessions on text editors: each is bound to the editor active when the core showed it
 * and receives the streamed reply at the selection it had then.
 */
public enum EditorManager {
	INSTANCE;

	/**
	 * Keyed by the core's session id; a second put with the same id replaces the earlier session.
	 */
	private final Map<Long, EditorSession> sessions = new ConcurrentHashMap<>();

	public boolean startEditorSession(ShowHostSessionParams params) {
		// The active editor must be read on the UI thread; no text editor, or no workbench, means
		// no session and false.
		EditorSession session = AIUtils.onUiThread(() -> {
			ITextEditor editor = getActiveTextEditor();
			return editor == null ? null : new EditorSession(editor);
		});
		if (session == null) {
			return false;
		}
		sessions.put(params.sessionId, session);
		return true;
	}

	public void assistantMessageStart(AssistantMessageStartParams params) {
		// These three calls throw AINoEditorException through getEditorSession when the id was
		// never started.
		getEditorSession(params.sessionId).start();
	}

	public void assistantMessageStream(AssistantMessageStreamParams params) {
		getEditorSession(params.sessionId).stream(params.content);
	}

	public void assistantMessageStop(AssistantMessageStopParams params) {
		getEditorSession(params.sessionId).stop();
	}

	public EditorSession getEditorSession(long sessionId) {
		EditorSession session = sessions.get(sessionId);
		if (session == null) {
			throw new AINoEditorException(new AIExceptionData(AIExceptionKind.NO_EDITOR_FOUND.KIND, AIExceptionKind.NO_EDITOR_FOUND.MESSAGE, 0));
		}
		return session;
	}

	public void describeSelectedAssertion() {
		runEditorRequest("Describe Selected Assertion");
	}

	public void interconnectRTLBasedOnSpec() {
		runEditorRequest("Interconnect RTL Based on Spec");
	}

	ITextEditor getActiveTextEditor() {
		IWorkbenchPage page = DVTUiUtils.getActivePage();
		// Non-text editors, like having no active page, give null.
		return page != null && page.getActiveEditor() instanceof ITextEditor editor ? editor : null;
	}

	/**
	 * Sends the selection to the core, which answers into a session on this editor. The selected
	 * code leaves the IDE, so the protect rules apply as for a code block sent to the prompt.
	 */
	private void runEditorRequest(String request) {
		ITextEditor editor = getActiveTextEditor();
		IFile file = DVTFileUtils.getInstance().getEditorFile(editor);
		if (file == null || file.getLocation() == null) {
			log(AIExceptionKind.NO_EDITOR_FOUND.MESSAGE);
			return;
		}
		ITextSelection selection = AIUtils.getInstance().getTextSelectionFromActiveEditor(editor);
		// An empty selection is rejected, so the core never receives an empty request.
		if (selection == null || selection.getLength() == 0) {
			log(AIExceptionKind.NO_ELEMENT_SELECTED.MESSAGE);
			return;
		}

		String filePath = file.getLocation().toOSString();
		try {
			// A positive line means the file is listed but may be read: the access is logged and
			// the request goes on; 0 or less means the file is not protected.
			int protectFileLine = AIProtectManager.INSTANCE.getProtectLineNumber(filePath, file.getProject());
			if (protectFileLine > 0) {
				AIUtils.getInstance().onDidAccessProtectedFile(filePath, protectFileLine);
			}
		} catch (AIProtectException e) {
			AIProtectExceptionData data = e.getData();
			if (data != null && data.getProtectedFileName() != null && data.getProtectFileLine() > 0) {
				AIUtils.getInstance().showProtectedFileAccessNotification(data.getProtectedFileName(), data.getProtectFileLine());
			}
			// A restricted file is never sent; the user is only offered the protect file.
			return;
		}

		// Only the selected text goes to the core, not the file or its path.
		var params = new EditorRequestParams(request, selection.getText(), SessionTarget.EDITOR);
		// Sent once the AIManager future completes, so this method returns before the core has the
		// request.
		AIManager.getInstance().thenAccept(aiManager -> aiManager.getHost().getCore().runEditorRequest(params));
	}

	private void log(String message) {
		AIUtils.getInstance().writeToAiConsole(LogTarget.AI_CONSOLE, message, LogSeverity.ERROR, message);
	}
}
