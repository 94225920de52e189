/*
 * Sets the UVM verification top by emulating the verification select-top menu for a project. For
 * projects with the Verilog nature it first waits for XVM factory initialization, failing if that
 * is canceled or throws. It then reads the available top history items, picks the one whose
 * element name equals the requested top, and on the UI thread opens the Verification Hierarchy
 * view and loads that item. Failures are reported as returned messages, not exceptions.
 */
package ro.evvono.dvt.ai.tools;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.tools.emulation.ui.EmulatedSelectTopMenu;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public class SetVerificationTopAITool extends AbstractSetVerificationTopAITool {

	private static final String VIEW_NOT_INITIALIZED = "Verification Hierarchy view could not be initialized!";

	private static final String XVM_FACTORY_CANCELED = "XVM check canceled!";

	@Override
	protected String invokeInternal(BooleanSupplier isCanceled, IProject iProject, String verificationTop) {
		EmulatedSelectTopMenu selectTopMenu = new EmulatedSelectTopMenu(iProject);

		// check XVMFactory init status
		if (selectTopMenu.getRfProject().hasNature("ro.evvono.vlogdt.VlogNature")) {
			try {
				EmulatedSelectTopMenu.XvmFactoryInitStatus ensureXVMFactoryInitDone = selectTopMenu.ensureXVMFactoryInitDone();

				// A canceled initialization gets a specific reason, while an interrupted or failed
				// one gets the generic failure message.
				if (ensureXVMFactoryInitDone.equals(EmulatedSelectTopMenu.XvmFactoryInitStatus.CANCEL)) {
					return String.format("Set UVM verification top failed! Reason: %s", XVM_FACTORY_CANCELED);
				}

			} catch (InterruptedException | ExecutionException e) {
				return "Set UVM verification top failed!";
			}

		}

		// get top action items
		Map<LanguageKind, List<ActionContributionItem>> topItemsByProvider = selectTopMenu.getTopItemsByProvider();

		// get top history items
		List<HistoryItem> topsItems = selectTopMenu.getTopsItems(topItemsByProvider);

		if (topsItems == null) {
			return "Set UVM verification top failed!";
		}

		// Exact, case-sensitive name match; the first item wins if several share a name.
		var topElement = topsItems.stream().filter(e -> verificationTop.equals(e.getElementName())).findFirst().orElse(null);

		if (topElement == null) {
			return topNotFound(verificationTop, getVerificationTops(topsItems));
		}

		// Holds the outcome written inside the UI-thread block; it starts as the success message
		// and is overwritten only on failure.
		AtomicReference<String> setTopResult = new AtomicReference<>("Successfully set UVM verification top!");

		// syncExec waits for the block, so that a failure in it is the answer.
		Display.getDefault().syncExec(() -> {
			IViewPart vhView;
			try {
				vhView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
						.showView("ro.evvono.dvt.ui.views.VerificationHierarchyView");

				// A view of an unexpected type is reported the same way as one that fails to
				// initialize.
				if (!(vhView instanceof VerificationHierarchyView)) {
					setTopResult.set(String.format("Set UVM verification top failed! Reason: %s", VIEW_NOT_INITIALIZED));
					return;
				}

				((VerificationHierarchyView) vhView).setUpAndUpdate(topElement, true);
			} catch (PartInitException e) {
				DVTLogger.INSTANCE.logError(e);
				setTopResult.set(String.format("Set UVM verification top failed! Reason: %s", VIEW_NOT_INITIALIZED));
			}
		});

		return setTopResult.get();
	}

	/**
	 * Names of every available top, passed to topNotFound so the caller can see the valid choices.
	 */
	private List<String> getVerificationTops(List<HistoryItem> topsItems) {
		return topsItems.stream().map(e -> e.getElementName()).collect(Collectors.toList());
	}

}
