// Stand-in for the host IDE's class ro.evvono.dvt.ui.views.ViewsUtilsCommon.
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.utils.StringMatcher;

public class ViewsUtilsCommon {

	public static StringMatcher createCamelCaseOrRegexMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		return new StringMatcher(pattern, ignoreCase, ignoreWildCards);
	}

	public static boolean matchCamelCaseOrRegex(StringMatcher matcher, String text) {
		return matcher.match(text);
	}
}
