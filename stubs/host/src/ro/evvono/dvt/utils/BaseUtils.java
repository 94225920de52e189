// Stand-in for the host IDE's class ro.evvono.dvt.utils.BaseUtils.
package ro.evvono.dvt.utils;

public class BaseUtils {

	/**
	 * The text after the last dot of the name, or "" when there is none.
	 */
	public static String getFileExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}
}
