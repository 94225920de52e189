/*
 * Drives the plug-in's host services through UiTestUtils.call and relay, passing single-quoted
 * JSON parameters, and checks what each service leaves in the workbench. The checks cover the
 * active editor, files on disk, the job list, shells, setting values and the incremental wait.
 * Modal dialogs that a call opens are answered by timers that answer() queues on the display
 * before the call. The shell, find and press helpers walk the SWT widget tree to read and work
 * those dialogs. Every test uses the workspace project "example", and the files written under its
 * ui folder are deleted once all tests end.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.aiManager;
import static ro.evvono.dvt.ai.tests.UiTestUtils.call;
import static ro.evvono.dvt.ai.tests.UiTestUtils.relay;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Predicate;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ro.evvono.dvt.ai.model.params.ShowCurrentModelInfoParams;
import ro.evvono.dvt.ui.compare.CompareInput;

public class UiHostServicesTest {

	/**
	 * The example project's location on disk, resolved once when the class loads; the absolute
	 * file paths the services receive are built from it.
	 */
	private static final String ROOT = ResourcesPlugin.getWorkspace().getRoot().getProject("example").getLocation().toOSString();

	@AfterAll
	static void removeWrittenFiles() throws Exception {
		// Removes the ui folder that writeFile filled in the preview test; the true flag forces
		// the delete even when the files on disk are out of sync with the workspace.
		ResourcesPlugin.getWorkspace().getRoot().getProject("example").getFolder("ui").delete(true, null);
	}

	/**
	 * The active editor is read again on each call, so a spinUntil lambda sees the editor that an
	 * asynchronous open has just brought forward.
	 */
	private static IEditorPart editor() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
	}

	@Test
	void filesOpenAtTheirLineAndDiffsInACompareEditor() throws Exception {
		String top = ROOT + "/rtl/top.sv";
		assertTrue(call("openFile", "{'filePath':'" + top + "','lineNumber':3}").get("success").getAsBoolean());
		assertEquals(2, ((ITextSelection) editor().getSite().getSelectionProvider().getSelection()).getStartLine());
		// The whole result is compared as serialized JSON, so the entry must have its path first
		// and then isActive true.
		assertTrue(call("getOpenFiles", null).toString().contains("{\"path\":\"" + top + "\",\"isActive\":true}"));

		// With no filePath, openFile shows the content in a new editor whose title is the prefix
		// followed by " (" and a suffix that is not checked.
		call("openFile", "{'titlePrefix':'Reply','content':'some text'}");
		assertTrue(spinUntil(() -> editor().getTitle().startsWith("Reply (")));

		call("openFileEditDiff", "{'filePath':'" + top + "','readOnly':true,'oldContent':'a','newContent':'b','diffTitle':'Edit of top'}");
		assertTrue(spinUntil(() -> "Edit of top".equals(editor().getTitle())));
	}

	@Test
	void previewedEditsShowACompareEditorForOneFileAndTheWizardForSeveral() throws Exception {
		// In the Java source '\\n' becomes \n inside the JSON, so a.txt holds the two lines a1 and
		// a2; fullPath is used to read the file back from disk.
		Path a = Path.of(call("writeFile", "{'fileNameOrPath':'ui/a.txt','content':'a1\\na2'}").get("fullPath").getAsString());
		Path b = Path.of(call("writeFile", "{'fileNameOrPath':'ui/b.txt','content':'b1'}").get("fullPath").getAsString());
		// %2$d fills both startLine and endLine, so each edit replaces one line; for example,
		// format(edit, "a", 2, "A2") gives
		// {'filePath':'ui/a.txt','startLine':2,'endLine':2,'newContent':'A2'}.
		String edit = "{'filePath':'ui/%s.txt','startLine':%2$d,'endLine':%2$d,'newContent':'%3$s'}";
		assertEquals("SUCCESS", call("applyFileEdits", "{'showPreview':true,'edits':[" + String.format(edit, "a", 2, "A2") + "]}").get("result").getAsString());
		assertEquals("a1\nA2", Files.readString(a));
		// A previewed edit to a single file is already on disk when the call returns, and it is
		// then shown in a compare editor titled with the file name.
		assertTrue(spinUntil(() -> editor().getEditorInput() instanceof CompareInput && "a.txt".equals(editor().getTitle())));

		// A preview that spans two files opens a modal dialog titled "Problem Auto-correct"; the
		// timer is queued before the call, and press always returns true, so the timer stops after
		// pressing OK once.
		answer("Problem Auto-correct", shell -> press(shell, "OK"));
		assertEquals("SUCCESS", call("applyFileEdits", "{'showPreview':true,'edits':[" + String.format(edit, "a", 1, "A1") + "," + String.format(edit, "b", 1, "B1") + "]}")
				.get("result").getAsString());
		assertEquals("A1\nA2", Files.readString(a));
		assertEquals("B1", Files.readString(b));
	}

	@Test
	void dialogsAnswerWhatTheUserChose() throws Exception {
		answer("Name", shell -> {
			((Text) find(shell, Text.class::isInstance)).setText("typed");
			return press(shell, "OK");
		});
		assertEquals("typed", call("showInputBox", "{'title':'Name','value':'default'}").get("value").getAsString());

		answer("Pick", shell -> {
			Table table = (Table) find(shell, Table.class::isInstance);
			table.setSelection(new int[] { 0, 2 });
			// Returning false while the table has fewer than three rows makes the timer try again;
			// rows 0 and 2 come back as alpha and gamma, in that order.
			return table.getItemCount() == 3 && press(shell, "OK");
		});
		assertEquals("[\"alpha\",\"gamma\"]", call("showDropdownPicker", "{'title':'Pick','canPickMany':true,'items':['gamma','beta','alpha']}").get("selectedItems").toString());

		// The error message opens a dialog titled "DVT AI" with one button per action, and
		// pressedButton is the label of the button that was pressed.
		answer("DVT AI", shell -> press(shell, "Retry"));
		assertEquals("Retry", call("logWithActions", "{'message':'Failed','severity':'ERROR','actions':['Retry','Ignore']}").get("pressedButton").getAsString());
	}

	@Test
	void progressAndModelNoticeAreShown() throws Exception {
		// The progress indicator appears as a job named after the message, so the test finds it by
		// name in the job manager.
		call("startProgressIndicator", "{'message':'Thinking'}");
		assertTrue(spinUntil(() -> job("Thinking") != null));
		// Notifications, which the relay does not send, go to the plug-in's handler directly
		aiManager().getHost().stopProgressIndicator();
		assertTrue(spinUntil(() -> job("Thinking") == null));

		// Gson reads the single-quoted JSON leniently into the parameter type.
		aiManager().getHost().showCurrentModelInformation(new Gson().fromJson(
				"{'modelInfo':{'modelRef':{'modelId':'model-1'},'providerDisplayName':'Provider'}}", ShowCurrentModelInfoParams.class));
		assertTrue(spinUntil(() -> shell("DVT AI: Current Model") != null));
		// The notice label joins the model id and the provider display name as "model-1
		// (Provider)".
		assertNotNull(find(shell("DVT AI: Current Model"), c -> c instanceof Label label && "model-1 (Provider)".equals(label.getText())));
		// The notice is closed so that no later shell lookup by this title finds it.
		shell("DVT AI: Current Model").close();
	}

	@Test
	void settingsAreChangedAndReadBack() throws Exception {
		// Each template takes its value through %s; getSettingValue reuses the same template with
		// a null value.
		String sendKey = "{'settingId':'DVT.AI.chat.prompt.sendKey','value':%s}", clipboard = "{'settingId':'DVT.AI.clipboardPromptSnippet.enabled','value':%s}";
		call("modifySettingValue", String.format(sendKey, "'Ctrl+Enter'"));
		call("modifySettingValue", String.format(clipboard, "true"));
		assertEquals("Ctrl+Enter", call("getSettingValue", String.format(sendKey, "null")).get("value").getAsString());
		assertTrue(call("getSettingValue", String.format(clipboard, "null")).get("value").getAsBoolean());

		// relay returns the whole response, so the refusal of 'Alt' as a send key can be read from
		// its error object.
		JsonObject error = relay("modifySettingValue", String.format(sendKey, "'Alt'"));
		assertEquals("Unable to change the value of the 'DVT.AI.chat.prompt.sendKey' setting!", error.getAsJsonObject("error").get("message").getAsString());
	}

	@Test
	void waitForIncrementalSucceedsOnceTheFileIsSavedAndTimesOutOtherwise() throws Exception {
		// %1$d fills both timeouts, so each wait allows the same time with or without lint.
		String adder = ROOT + "/rtl/adder.sv", wait = "{'filePath':'" + adder + "','noLintTimeoutMillis':%1$d,'withLintTimeoutMillis':%1$d}";
		call("startListeningForIncrementals", null);
		// The adder file is written back with its own content; readFile's content element is
		// pasted in as a JSON string literal with its quotes and escapes, so the file is unchanged
		// but saved.
		call("writeFile", "{'fileNameOrPath':'" + adder + "','content':" + call("readFile", "{'fileNameOrPath':'" + adder + "'}").get("content") + "}");
		// Listening starts before the save, so the incremental build that the save triggers is
		// seen and the wait succeeds well within 30 seconds.
		assertEquals("SUCCESS", call("waitForIncremental", String.format(wait, 30_000)).get("result").getAsString());

		// Listening is restarted with no save after it, so the 500 ms wait ends in TIMEOUT.
		call("startListeningForIncrementals", null);
		assertEquals("TIMEOUT", call("waitForIncremental", String.format(wait, 500)).get("result").getAsString());
	}

	private static Job job(String name) {
		// find(null) returns every job the manager knows; the first job whose name matches is
		// returned, or null when none does.
		return Arrays.stream(Job.getJobManager().find(null)).filter(job -> name.equals(job.getName())).findFirst().orElse(null);
	}

	private static Shell shell(String title) {
		// Only visible shells with exactly this title count; Display.getCurrent is non-null only
		// on the UI thread, where these tests run.
		return Arrays.stream(Display.getCurrent().getShells()).filter(s -> title.equals(s.getText()) && s.isVisible()).findFirst().orElse(null);
	}

	/** Answers the dialog from within its modal loop, once the answer (false: not ready) is given. */
	private static void answer(String title, Predicate<Shell> answer) {
		Display.getCurrent().timerExec(100, new Runnable() {
			@Override
			public void run() {
				// The timer queues itself again every 100 ms until the shell exists and the answer
				// returns true.
				if (shell(title) == null || !answer.test(shell(title))) {
					Display.getCurrent().timerExec(100, this);
				}
			}
		});
	}

	private static boolean press(Shell shell, String label) {
		// The Selection event is sent straight to the button's listeners, as a click would be; a
		// label that matches no button ends in a NullPointerException.
		find(shell, c -> c instanceof Button button && label.equals(button.getText())).notifyListeners(SWT.Selection, new Event());
		return true;
	}

	/**
	 * A depth-first search of the children, returning the first match in child order; the parent
	 * itself is never tested.
	 */
	private static Control find(Composite parent, Predicate<Control> filter) {
		for (Control child : parent.getChildren()) {
			// A matching Composite is returned at once, without its own children being searched.
			Control found = filter.test(child) ? child : child instanceof Composite composite ? find(composite, filter) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
