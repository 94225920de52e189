/*
 * Holds a list of code snippets for JSON, written by Gson under the key "codeSnippets" and set
 * through the constructor or the setter.
 */
package ro.evvono.dvt.ai.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CodeSnippetList {

	@SerializedName("codeSnippets")
	private List<CodeSnippet> codeSnippets;

	public CodeSnippetList() {
	}

	public CodeSnippetList(List<CodeSnippet> codeSnippets) {
		this.codeSnippets = codeSnippets;
	}

	public void setCodeSnippets(List<CodeSnippet> codeSnippets) {
		this.codeSnippets = codeSnippets;
	}

}
