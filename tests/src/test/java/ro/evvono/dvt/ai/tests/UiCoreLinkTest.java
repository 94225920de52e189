/*
 * Drives the running chat core through the shared UI test helpers: host calls relayed by the core,
 * the ChatView browser with its toolbar, and the restart of a killed core process. The tests run
 * in @Order sequence, because the third kills the core that the first two talk to. Assertions on
 * UI state are wrapped in spinUntil, because the view and the core update only after the
 * triggering call has returned.
 */
package ro.evvono.dvt.ai.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ro.evvono.dvt.ai.tests.UiTestUtils.aiManager;
import static ro.evvono.dvt.ai.tests.UiTestUtils.call;
import static ro.evvono.dvt.ai.tests.UiTestUtils.core;
import static ro.evvono.dvt.ai.tests.UiTestUtils.relay;
import static ro.evvono.dvt.ai.tests.UiTestUtils.spinUntil;

import java.util.Arrays;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ro.evvono.dvt.ai.AIConstants.Commands;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.ui.ChatView;

/**
 * Order matters: Order(3) destroys the core process, so it has to run last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class UiCoreLinkTest {

	@Test
	@Order(1)
	void relayedHostCallsAnswerWithResultOrError() throws Exception {
		String projectPath = ResourcesPlugin.getWorkspace().getRoot().getProject("example").getLocation().toOSString();
		// The core reports the location of the workspace project as its project path.
		assertEquals(projectPath, projectPathOfCore());

		String missing = projectPath + "/rtl/missing.sv";
		// A host failure reaches the relay caller as the message of an "error" object, not as an
		// exception.
		var error = relay("readFile", "{'fileNameOrPath':'" + missing + "'}").getAsJsonObject("error");
		assertEquals("Failed to read '" + missing + "' file!", error.get("message").getAsString());
	}

	@Test
	@Order(2)
	void chatViewShowsTheCorePageAndSwapsItsToolbar() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ChatView view = (ChatView) page.showView(ChatView.ID);
		String chatUrl = aiManager().getServerUrl();
		// browser(view) is null until the manager can give a browser, so it is checked before its
		// URL is compared with the core's server URL.
		assertTrue(spinUntil(() -> browser(view) != null && chatUrl.equals(browser(view).getUrl())));
		// evaluate runs the script in the page, so this waits until the page has set its own
		// title.
		assertTrue(spinUntil(() -> "DVT AI Chat - Chat".equals(browser(view).evaluate("return document.title;"))));

		// The toolbar appears once AI use is accepted on the page, with the conversation set
		assertEquals(0, toolbar(view).length);
		// The acceptance is posted to the core's /ack endpoint, as the page would post it; the
		// toolbar then grows from 0 to 4 items.
		core("/ack", "{\"ack\":\"ACCEPTED\"}");
		assertTrue(spinUntil(() -> toolbar(view).length == 4));

		// A toolbar action reaches the core, whose page change swaps the toolbar to the history set
		action(view, Commands.SHOW_CHAT_HISTORY).run();
		// The history page has a 3-item toolbar set.
		assertTrue(spinUntil(() -> toolbar(view).length == 3));
		// The core's /state lists the command id the toolbar action sent.
		assertTrue(core("/state", null).get("commands").toString().contains("ro.evvono.dvt.ai.ShowHistory"));
		action(view, Commands.SHOW_LAST_CHAT_SESSION).run();
		// Going back to the last session restores the 4-item set.
		assertTrue(spinUntil(() -> toolbar(view).length == 4));

		// The count is read before the event so that a strict increase proves this focus reached
		// the core.
		int focusCount = core("/state", null).get("focusCount").getAsInt();
		// A synthetic FocusIn is sent to the browser's listeners, without moving real focus.
		browser(view).notifyListeners(SWT.FocusIn, new Event());
		assertTrue(spinUntil(() -> focusCount() > focusCount));
	}

	@Test
	@Order(3)
	void aKilledCoreIsRestartedAndTheViewFollowsIt() throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		ChatView view = (ChatView) page.showView(ChatView.ID);
		String oldUrl = aiManager().getServerUrl();
		// Destroys each descendant process whose command line holds core.js; a process whose
		// command line cannot be read gives "" and is left alone.
		ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("core.js"))
				.forEach(ProcessHandle::destroy);

		// Waits until the manager has finished starting and serves from a URL other than the
		// killed one.
		assertTrue(spinUntil(() -> AIManager.getInstance().isDone() && !oldUrl.equals(AIManager.getInstance().join().getServerUrl())));
		String newUrl = aiManager().getServerUrl();
		// The open view has to follow to the new URL without being reopened.
		assertTrue(spinUntil(() -> newUrl.equals(browser(view).getUrl())));
		// The restarted core reports the same project path as before.
		assertEquals(projectPathOfCore(), ResourcesPlugin.getWorkspace().getRoot().getProject("example").getLocation().toOSString());
	}

	private static String projectPathOfCore() throws Exception {
		return call("getProjectPath", null).get("projectPath").getAsString();
	}

	private static int focusCount() {
		try {
			return core("/state", null).get("focusCount").getAsInt();
		} catch (Exception e) {
			// -1 keeps the spinUntil comparison false while the core is down, instead of failing
			// the test.
			return -1;
		}
	}

	private static Browser browser(ChatView view) {
		try {
			// Any failure becomes null, so predicates can test for null while the core is
			// starting.
			return aiManager().getBrowser();
		} catch (Exception e) {
			return null;
		}
	}

	private static IContributionItem[] toolbar(ChatView view) {
		return view.getViewSite().getActionBars().getToolBarManager().getItems();
	}

	private static IAction action(ChatView view, Commands command) {
		// Every toolbar item is cast to ActionContributionItem, so another item kind throws; a
		// command with no matching action text throws NoSuchElementException.
		return Arrays.stream(toolbar(view)).map(item -> ((ActionContributionItem) item).getAction())
				.filter(a -> command.getCommandName().equals(a.getText())).findFirst().orElseThrow();
	}
}
