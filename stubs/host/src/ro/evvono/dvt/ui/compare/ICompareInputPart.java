// Stand-in for the host IDE's class ro.evvono.dvt.ui.compare.ICompareInputPart.
package ro.evvono.dvt.ui.compare;

import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;

/**
 * One side of a compare editor.
 */
public interface ICompareInputPart extends ITypedElement, IStreamContentAccessor {
}
