/*
 * Builds the drop-down from a fixed command list, and each item runs its command through the
 * inherited executeCommand. The menu is rebuilt on every request, and the one built before is
 * disposed first, so this action keeps at most one live menu. When the browser is missing or
 * disposed, pressing the button falls back to the inherited run() and pops no menu.
 */
package ro.evvono.dvt.ai.ui.actions;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.handlers.IHandlerService;

import ro.evvono.dvt.ai.AIConstants.Commands;

/**
 * Drop-down of the chat commands that have no toolbar button. Pressing the button itself pops the
 * same menu up over the browser. A null entry is a separator.
 */
public class ShowMoreAction extends CommandAction implements IMenuCreator {

	/**
	 * Removed from each command name to make the item label; replace drops every occurrence, not
	 * only a leading one.
	 */
	private static final String COMMAND_NAME_PREFIX = "DVT AI: ";
	private static final Commands[] MENU_COMMANDS = {
			Commands.SHOW_ALL_COMMANDS,
			Commands.RUN_LAST_SESSION_IN_CHAT,
			Commands.START_NEW_SESSION_FROM_BLUEPRINT,
			null,
			Commands.CREATE_NEW_BLUEPRINT,
			Commands.CREATE_NEW_PROBLEM_AUTOCORRECT_BLUEPRINT,
			Commands.CREATE_NEW_VERISSIMO_AUTOCORRECT_BLUEPRINT,
			Commands.CREATE_NEW_PROMPT_SNIPPET,
			Commands.CREATE_NEW_PROFILE,
			null,
			Commands.EDIT_PREDEFINED_BLUEPRINT,
			Commands.EDIT_PREDEFINED_PROMPT_SNIPPET,
			Commands.EDIT_CODE_COMPLETION_BLUEPRINT,
			null,
			Commands.OPEN_PROTECT_FILE };

	private final Browser browser;
	private Menu menu;

	public ShowMoreAction(Browser browser, IHandlerService handlerService) {
		super(handlerService, Commands.SHOW_ALL_COMMANDS, ISharedImages.IMG_OBJ_ELEMENT, AS_DROP_DOWN_MENU);
		this.browser = browser;
		setText("Show More");
		setToolTipText("Show More");
		setMenuCreator(this);
	}

	@Override
	public void run() {
		if (browser == null || browser.isDisposed()) {
			super.run();
			return;
		}
		Menu popup = getMenu(browser);
		// The popup opens at the pointer's current position on the display.
		popup.setLocation(browser.getDisplay().getCursorLocation());
		popup.setVisible(true);
	}

	@Override
	public Menu getMenu(Control parent) {
		// Disposes the menu from the previous call, so repeated openings don't pile up menus under
		// the parent.
		dispose();
		menu = new Menu(parent);
		for (Commands command : MENU_COMMANDS) {
			if (command == null) {
				new MenuItem(menu, SWT.SEPARATOR);
				continue;
			}
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(command.getCommandName().replace(COMMAND_NAME_PREFIX, ""));
			// The lambda captures this iteration's command, so each item runs its own command ID.
			item.addListener(SWT.Selection, e -> executeCommand(command.getCommandID()));
		}
		return menu;
	}

	@Override
	public Menu getMenu(Menu parent) {
		// No cascading form is offered; the menu is only built for a control parent.
		return null;
	}

	@Override
	public void dispose() {
		if (menu != null && !menu.isDisposed()) {
			menu.dispose();
		}
		menu = null;
	}
}
