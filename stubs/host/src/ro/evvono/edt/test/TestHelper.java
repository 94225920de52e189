// Stand-in for the host IDE's class ro.evvono.edt.test.TestHelper.
package ro.evvono.edt.test;

public class TestHelper {

	public static boolean isTestMode() {
		return Boolean.getBoolean("dvt.test.mode");
	}
}
