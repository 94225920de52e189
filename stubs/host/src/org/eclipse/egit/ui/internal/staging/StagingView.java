// Stand-in for EGit's Git Staging view (org.eclipse.egit.ui, which no registry serves): only its
// commit message box.
package org.eclipse.egit.ui.internal.staging;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class StagingView extends ViewPart {
	public static final String VIEW_ID = "org.eclipse.egit.ui.StagingView";

	private Text commitMessageText;

	@Override
	public void createPartControl(Composite parent) {
		commitMessageText = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
	}

	@Override
	public void setFocus() {
		commitMessageText.setFocus();
	}

	public void setCommitMessage(String message) {
		commitMessageText.setText(message);
	}

	public String getCommitMessage() {
		return commitMessageText.getText();
	}
}
