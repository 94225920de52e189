// Stand-in for the host IDE's class ro.evvono.dvt.utils.DVTStringUtil.
package ro.evvono.dvt.utils;

public class DVTStringUtil {

	public static int countLeadingWhitespaces(String text) {
		int count = 0;
		while (count < text.length() && Character.isWhitespace(text.charAt(count))) {
			count++;
		}
		return count;
	}
}
