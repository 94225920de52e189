// Stand-in for the host IDE's class ro.evvono.dvt.utils.StringMatcher.
package ro.evvono.dvt.utils;

import java.util.regex.Pattern;

/**
 * Matches a whole text against a pattern where * is any run of characters and ? one character.
 */
public class StringMatcher {
	private final Pattern pattern;

	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		StringBuilder regex = new StringBuilder();
		for (char c : pattern.toCharArray()) {
			if (!ignoreWildCards && c == '*') {
				regex.append(".*");
			} else if (!ignoreWildCards && c == '?') {
				regex.append('.');
			} else {
				regex.append(Pattern.quote(String.valueOf(c)));
			}
		}
		this.pattern = Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0);
	}

	public boolean match(String text) {
		return text != null && pattern.matcher(text).matches();
	}
}
