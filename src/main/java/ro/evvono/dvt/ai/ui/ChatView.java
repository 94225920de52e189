/*
 * Hosts the AI chat in an Eclipse view by reparenting a browser that AIManager supplies
 * asynchronously, and keeps the view toolbar in step with two boolean context clauses. Creation
 * waits for AIManager and then, on the UI thread, attaches the browser, builds the actions,
 * registers the listeners and installs a focus listener. Each toolbar change clears and rebuilds
 * the toolbar through asyncExec, choosing conversation or history actions from
 * IS_CONVERSATION_DISPLAYED. dispose unregisters the listeners and drops the action references.
 */
package ro.evvono.dvt.ai.ui;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ai.AIConsole;
import ro.evvono.dvt.ai.AIManager;
import ro.evvono.dvt.ai.BooleanContextClauses;
import ro.evvono.dvt.ai.ContextChangeListener;
import ro.evvono.dvt.ai.ui.actions.SaveChatAsBlueprintAction;
import ro.evvono.dvt.ai.ui.actions.ShowChatHistoryAction;
import ro.evvono.dvt.ai.ui.actions.ShowLastChatAction;
import ro.evvono.dvt.ai.ui.actions.ShowMoreAction;
import ro.evvono.dvt.ai.ui.actions.StartNewChatAction;
import ro.evvono.dvt.ai.ui.browser.BrowserUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;

public class ChatView extends ViewPart {

	public static final String ID = "ro.evvono.dvt.ai.eclipse.AIChat";

	/**
	 * Shared browser obtained from AIManager; it stays null until the asynchronous setup in
	 * createPartControl has run on the UI thread.
	 */
	private Browser browser;

	private Action startChatSessionAction;
	private Action saveChatAsBlueprintAction;
	private Action showChatHistoryAction;
	private Action showLastChatAction;
	private Action showMoreAction;

	/**
	 * Kept in fields so dispose can unregister the same instances from their context clauses.
	 */
	private ContextChangeListener<Boolean> conversationDisplayedListener;
	private ContextChangeListener<Boolean> acknowledgmentListener;

	private FocusListener focusListener;

	@Override
	public void createPartControl(Composite parent) {
		AIConsole.MAIN.logDebug("Starting AI Chat View creation...");

		parent.setLayout(new GridLayout(1, false));

		// AIManager arrives as a future; if it fails, the error is only logged and the view gets
		// no browser.
		AIManager.getInstance()
				.thenAccept(aiManager -> {
					// Widget work must run on the display thread, so the rest of the setup is
					// posted there rather than run on the future's thread.
					PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
						this.browser = aiManager.getBrowser();
						browser.setParent(parent);
						browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
						// When the parent composite is disposed, the shared browser is handed to
						// BrowserUtils.changeToHeadlessBrowser.
						parent.addDisposeListener(e -> BrowserUtils.INSTANCE.changeToHeadlessBrowser(browser));

						// Runs after browser is assigned because ShowMoreAction is constructed
						// with it.
						createActions();
						parent.layout(true, true);

						installFocusListener();

						AIConsole.MAIN.logDebug("AI Chat View created succesfully");
					});
				})
				.exceptionally(ex -> {
					DVTLogger.INSTANCE.logError(ex);
					return null;
				});
	}

	private void createActions() {
		IActionBars actionBars = getViewSite().getActionBars();

		// Repeated values, and any while AI is disabled, are ignored. Otherwise the toolbar switches
		// to the set that matches the new conversation state.
		conversationDisplayedListener = (oldValue, newValue) -> {
			if (oldValue.equals(newValue) || !BooleanContextClauses.IS_AI_ENABLED.getValue()) {
				return;
			}
			if (newValue) {
				addConversationActions(actionBars);
			} else {
				addChatHistoryActions(actionBars);
			}
		};

		// Follows IS_AI_ENABLED: turning it on restores the set that matches
		// IS_CONVERSATION_DISPLAYED, and turning it off empties the toolbar.
		acknowledgmentListener = (oldValue, newValue) -> {
			if (oldValue.equals(newValue)) {
				return;
			}
			if (newValue) {
				if (BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()) {
					addConversationActions(actionBars);
				} else {
					addChatHistoryActions(actionBars);
				}
			} else {
				hideAction(actionBars);
			}
		};

		BooleanContextClauses.IS_CONVERSATION_DISPLAYED.addContextChangeListener(conversationDisplayedListener);
		BooleanContextClauses.IS_AI_ENABLED.addContextChangeListener(acknowledgmentListener);

		// Actions are built before the initial toolbar fill below; without an active workbench
		// window they are not created.
		initializeActions();

		// Nothing is added while AI is disabled; acknowledgmentListener fills the toolbar once
		// IS_AI_ENABLED turns true.
		if (!BooleanContextClauses.IS_AI_ENABLED.getValue()) {
			return;
		}

		if (BooleanContextClauses.IS_CONVERSATION_DISPLAYED.getValue()) {
			addConversationActions(actionBars);
		} else {
			addChatHistoryActions(actionBars);
		}
	}
	
	private void initializeActions() {
		var activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null) {
			return;
		}
		
		var handlerService = activeWorkbenchWindow.getService(IHandlerService.class);

		startChatSessionAction = new StartNewChatAction(handlerService);
		saveChatAsBlueprintAction = new SaveChatAsBlueprintAction(handlerService);
		showChatHistoryAction = new ShowChatHistoryAction(handlerService);
		showLastChatAction = new ShowLastChatAction(handlerService);
		showMoreAction = new ShowMoreAction(browser, handlerService);
	}
	
	/**
	 * Removes every toolbar item; the change is posted through asyncExec so callers need not be on
	 * the display thread.
	 */
	public void hideAction(IActionBars actionBars) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IToolBarManager toolBarManager = actionBars.getToolBarManager();
			
			toolBarManager.removeAll();
			actionBars.updateActionBars();
		});
	}

	/**
	 * Clears and refreshes before adding, so a switch never leaves items from the other set; this
	 * set adds blueprint saving and history.
	 */
	private void addConversationActions(IActionBars actionBars) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IToolBarManager toolBarManager = actionBars.getToolBarManager();
			toolBarManager.removeAll();
			actionBars.updateActionBars();
			
			toolBarManager.add(startChatSessionAction);
			toolBarManager.add(saveChatAsBlueprintAction);
			toolBarManager.add(showChatHistoryAction);
			toolBarManager.add(showMoreAction);
			actionBars.updateActionBars();
		});
	}

	/**
	 * History set of new chat, reopen last chat and show more, built the same clear-then-add way.
	 */
	private void addChatHistoryActions(IActionBars actionBars) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IToolBarManager toolBarManager = actionBars.getToolBarManager();
			toolBarManager.removeAll();

			actionBars.updateActionBars();
			toolBarManager.add(startChatSessionAction);
			toolBarManager.add(showLastChatAction);
			toolBarManager.add(showMoreAction);
			actionBars.updateActionBars();
		});
	}

	/**
	 * Focus gained by the browser widget is forwarded to the chat core's input through AIManager;
	 * focusLost is a no-op.
	 */
	private void installFocusListener() {
		focusListener = new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				//do nothing
			}

			@Override
			public void focusGained(FocusEvent e) {
				AIManager.getInstance()
						.thenAccept(aiManager -> {
							aiManager.getHost().getCore().focusInput();
						})
						.exceptionally(ex -> {
							DVTLogger.INSTANCE.logError(ex);
							return null;
						});
			}
		};

		browser.addFocusListener(focusListener);
	}

	private void uninstallFocusListener() {
		// the browser is attached asynchronously, so it may not exist yet
		if (browser == null || focusListener == null) {
			return;
		}
		browser.removeFocusListener(focusListener);
	}

	@Override
	public void setFocus() {
		if (browser != null) {
			browser.setFocus();
		}
	}

	/**
	 * Unregisters the focus listener and both context listeners so the clauses stop calling into
	 * this view, then drops the action references.
	 */
	@Override
	public void dispose() {
		super.dispose();

		uninstallFocusListener();

		BooleanContextClauses.IS_CONVERSATION_DISPLAYED.removeContextChangeListener(conversationDisplayedListener);
		conversationDisplayedListener = null;
		BooleanContextClauses.IS_AI_ENABLED.removeContextChangeListener(acknowledgmentListener);
		acknowledgmentListener = null;

		startChatSessionAction = null;
		saveChatAsBlueprintAction = null;
		showChatHistoryAction = null;
		showLastChatAction = null;
		showMoreAction = null;
	}
}
