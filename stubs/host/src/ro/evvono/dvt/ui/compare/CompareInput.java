// Stand-in for the host IDE's class ro.evvono.dvt.ui.compare.CompareInput.
package ro.evvono.dvt.ui.compare;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.structuremergeviewer.DiffNode;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compares two parts; a file part on the left is editable.
 */
public class CompareInput extends CompareEditorInput {
	private final ICompareInputPart left;
	private final ICompareInputPart right;

	public CompareInput(ICompareInputPart left, ICompareInputPart right, String title) {
		super(new CompareConfiguration());
		this.left = left;
		this.right = right;
		CompareConfiguration configuration = getCompareConfiguration();
		configuration.setLeftEditable(left instanceof FileCompareInputPart);
		configuration.setRightEditable(false);
		configuration.setLeftLabel(left.getName());
		configuration.setRightLabel(right.getName());
		setTitle(title != null ? title : right.getName().isEmpty() ? left.getName() : left.getName() + " - " + right.getName());
	}

	public CompareInput(ICompareInputPart left, ICompareInputPart right) {
		this(left, right, null);
	}

	@Override
	protected Object prepareInput(IProgressMonitor monitor) {
		return new DiffNode(left, right);
	}
}
