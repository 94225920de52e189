// Stand-in for the host IDE's class ro.evvono.dvt.utils.JarUtils.
package ro.evvono.dvt.utils;

import java.io.File;

public class JarUtils {

	/**
	 * The stand-in keeps the host's resources in the stubs folder named by the system property
	 * dvt.stubs.dir.
	 */
	public static File getDirectory(String relPath, Class<?> cls, boolean extract) {
		return new File(System.getProperty("dvt.stubs.dir"), relPath);
	}
}
