package ro.evvono.dvt.ai.tools.pagination.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ai.model.MultiRootTree;
import ro.evvono.dvt.ai.model.TreeElement;

/**
 * Turns a tree into one entry per node, so it can be paged by lines.
 */
public class MultiRootTreeFlattener {

	private MultiRootTreeFlattener() {
	}

	/**
	 * Pre-order, roots in order, each node before its children. A null tree gives an empty list.
	 */
	public static List<FlattenedTreeElement> flatten(MultiRootTree tree) {
		List<FlattenedTreeElement> result = new ArrayList<>();
		if (tree == null || tree.getRoots() == null) {
			return result;
		}
		for (TreeElement root : tree.getRoots()) {
			flatten(root, 0, result);
		}
		return result;
	}

	private static void flatten(TreeElement element, int depth, List<FlattenedTreeElement> result) {
		if (element == null) {
			return;
		}
		result.add(new FlattenedTreeElement(element.getLabel(), depth));
		if (element.getChildren() == null) {
			return;
		}
		for (TreeElement child : element.getChildren()) {
			flatten(child, depth + 1, result);
		}
	}

}
