/*
 * A forest of TreeElement roots, written under "roots"; the no-argument constructor leaves roots
 * null until setRoots is called.
 */
package ro.evvono.dvt.ai.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MultiRootTree {

	@SerializedName("roots")
	private List<TreeElement> roots;

	public MultiRootTree() {
	}

	public MultiRootTree(List<TreeElement> roots) {
		this.roots = roots;
	}

	public List<TreeElement> getRoots() {
		return roots;
	}

	public void setRoots(List<TreeElement> roots) {
		this.roots = roots;
	}

}
