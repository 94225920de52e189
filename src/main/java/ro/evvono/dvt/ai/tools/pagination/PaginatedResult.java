/*
 * Holds one page of items with its paging numbers and renders it as Markdown-style text. The
 * public toString overloads only prepare an optional description block. toStringInternal then
 * joins each item's toString with no separator and trims the result. For one page or fewer it puts
 * a plain title heading ahead of the content; otherwise it uses a page header, a range summary and
 * a next-page hint.
 */
package ro.evvono.dvt.ai.tools.pagination;

import java.util.List;

/**
 * Generic container for paginated results with metadata about total elements and total pages.
 *
 * @param <R> The type of elements in the result
 */
public class PaginatedResult<R> {

	private final List<R> content;
	private final int totalElements;
	private final int totalPages;
	/**
	 * One-based page number, since the range formulas subtract one from it.
	 */
	private final int page;
	private final int pageSize;


	public PaginatedResult(List<R> content, int totalElements, int totalPages, int page, int pageSize) {
		this.content = content;
		this.totalElements = totalElements;
		this.totalPages = totalPages;
		this.page = page;
		this.pageSize = pageSize;
	}

	public List<R> getContent() {
		return content;
	}

	public int getTotalElements() {
		return totalElements;
	}

	public int getTotalPages() {
		return totalPages;
	}

	public int getPage() {
		return page;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * A null or empty description adds nothing; otherwise it becomes a Result Description heading
	 * followed by the text.
	 */
	public String toString(String resultTitle, String resultDescription) {
		if (resultDescription == null || resultDescription.isEmpty()) {
			return toStringInternal(resultTitle, "");
		}
		return toStringInternal(resultTitle, "### Result Description%n%n%s%n".formatted(resultDescription));
	}
	
	public String toString(String resultTitle) {
			return toStringInternal(resultTitle, "");
	}

	private String toStringInternal(String resultTitle, String resultDescription) {
		String formatedResultDescription = "";
		if (resultDescription != null && !resultDescription.isEmpty()) {
			formatedResultDescription = resultDescription + System.lineSeparator();
		}

		StringBuilder resultBuilder = new StringBuilder();
		for (R elem : getContent()) {
			resultBuilder.append(elem.toString());
		}
		// One page, or none, drops the paging lines.
		if (totalPages <= 1) {
			return formatedResultDescription + "### %s%n".formatted(resultTitle) + System.lineSeparator()
					+ resultBuilder.toString().trim();
		}
		String header = String.format("### " + resultTitle + " - Page %d of %d%n", getPage(), getTotalPages());
		// Example: pageSize 10, page 2 and 25 elements give [11 - 20] out of 25; Math.min caps the
		// last page, so page 3 shows [21 - 25].
		String filesSummary = String.format("*Showing results [%d - %d] out of %d total*%n",
				pageSize * (page - 1) + 1, Math.min(pageSize * page, getTotalElements()), getTotalElements());
		// The last page gets no hint; with the numbers above, page 2 points to page 3 and [21 -
		// 25].
		String hint = getPage() == getTotalPages() ? "" : String.format("*Request page %d to view results [%d - %d]*%n",
				getPage() + 1, pageSize * (page) + 1, Math.min(pageSize * (page + 1), getTotalElements()));

		return header + filesSummary + hint + System.lineSeparator() + formatedResultDescription
				+ resultBuilder.toString().trim();
	}

}
