package ro.evvono.dvt.ai.ui.refactoring;

import org.eclipse.ltk.core.refactoring.Refactoring;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;

import ro.evvono.dvt.ai.AIConstants.ProblemAutocorrect;

/**
 * Preview-only wizard: with no input pages it opens on the preview of the proposed edits.
 */
public class ProblemAutocorrectRefactoringWizard extends RefactoringWizard {

	public ProblemAutocorrectRefactoringWizard(Refactoring refactoring) {
		super(refactoring, DIALOG_BASED_USER_INTERFACE | PREVIEW_EXPAND_FIRST_NODE);
		setDefaultPageTitle(ProblemAutocorrect.PROBLEM_AUTOCORRECT_DIALOG_TITLE);
		setWindowTitle(ProblemAutocorrect.PROBLEM_AUTOCORRECT_DIALOG_TITLE);
	}

	@Override
	protected void addUserInputPages() {
	}
}
