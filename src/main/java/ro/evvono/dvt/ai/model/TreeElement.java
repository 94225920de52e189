/*
 * One labelled node of a tree, whose children are further TreeElements. A tree built from them is
 * written as nested JSON objects under "children".
 */
package ro.evvono.dvt.ai.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TreeElement {

	@SerializedName("label")
	private String label;

	@SerializedName("children")
	private List<TreeElement> children;

	public TreeElement(String label, List<TreeElement> children) {
		this.label = label;
		this.children = children;
	}

	public String getLabel() {
		return label;
	}

	public List<TreeElement> getChildren() {
		return children;
	}

}
