package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;

/**
 * Base class for tools whose result is a list of entries shown one page at a time. The full list
 * is computed once per input (page left out) and kept until invalidateCache, so later pages are
 * slices of the same list.
 */
public abstract class PaginatedAITool extends AITool {

	private static final String PAGE_PARAM = "page";
	// Tokens one page may take, so that a page stays well below the tool-result limits of MCP
	// clients: 10 definitions, 125 locations or 500 subinstances.
	private static final int PAGE_TOKENS_BUDGET = 5000;
	private static final int MAX_CACHED_INPUTS = 32;

	private final Map<String, List<String>> cache = new LinkedHashMap<>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<String>> eldest) {
			return size() > MAX_CACHED_INPUTS;
		}
	};

	protected abstract int getEstimatedResultTokensOnSingleEntry();

	/**
	 * Every page of an input reads the cached list; AIResourceChangeListener empties the cache
	 * when files change. A page below 1 or past the last page is a caller error. An empty list
	 * gives a result with no elements, which each caller reports in its own words.
	 */
	protected PaginatedResult<String> computePaginatedResult(BooleanSupplier isCanceled, JsonObject input,
			BiFunction<BooleanSupplier, JsonObject, List<String>> computeFullResult) {
		int page = SchemaUtils.INSTANCE.getOptionalIntegerMember(input, PAGE_PARAM, 1);
		if (page < 1) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Page %d does not exist! Pages start at 1.", page), 0));
		}

		String cacheKey = getCacheKey(input);
		List<String> fullResult;
		synchronized (cache) {
			fullResult = cache.get(cacheKey);
		}
		if (fullResult == null) {
			fullResult = computeFullResult.apply(isCanceled, input);
			if (fullResult == null) {
				fullResult = List.of();
			}
			// A canceled computation may have returned a partial list, so it is not kept.
			if (isCanceled == null || !isCanceled.getAsBoolean()) {
				synchronized (cache) {
					cache.put(cacheKey, fullResult);
				}
			}
		}

		int pageSize = Math.max(1, PAGE_TOKENS_BUDGET / Math.max(1, getEstimatedResultTokensOnSingleEntry()));
		int totalElements = fullResult.size();
		int totalPages = (totalElements + pageSize - 1) / pageSize;
		if (totalElements == 0) {
			return new PaginatedResult<>(List.of(), 0, 0, page, pageSize);
		}
		if (page > totalPages) {
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					String.format("Page %d does not exist! There %s %d page%s of results.", page, totalPages == 1 ? "is" : "are",
							totalPages, totalPages == 1 ? "" : "s"), 0));
		}
		int fromIndex = (page - 1) * pageSize;
		List<String> content = List.copyOf(fullResult.subList(fromIndex, Math.min(fromIndex + pageSize, totalElements)));
		return new PaginatedResult<>(content, totalElements, totalPages, page, pageSize);
	}

	/**
	 * Without project_path the selected project answers, so the key names the resolved project as
	 * well.
	 */
	private String getCacheKey(JsonObject input) {
		JsonObject keyInput = input.deepCopy();
		keyInput.remove(PAGE_PARAM);
		IProject iProject = AIToolUtils.INSTANCE.getToolCallProject(input);
		return (iProject == null ? "" : iProject.getName()) + "|" + keyInput;
	}

	public void invalidateCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

}
