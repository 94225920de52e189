// Stand-in for the host IDE's class ro.evvono.dvt.utils.DVTUtilsCommon.
package ro.evvono.dvt.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public enum DVTUtilsCommon {
	INSTANCE;

	/**
	 * @return the first port of [start, end] that can be bound on the address, or 0 when none
	 */
	public int getFirstAvailablePortInRange(int start, int end, InetAddress address) {
		for (int port = start; port <= end; port++) {
			try (ServerSocket socket = new ServerSocket(port, 1, address)) {
				return port;
			} catch (IOException e) {
				// taken
			}
		}
		return 0;
	}

	public String getStackTrace(Throwable t) {
		StringWriter writer = new StringWriter();
		t.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * The open projects of the workspace.
	 */
	public static IProject[] getProjects() {
		return Arrays.stream(ResourcesPlugin.getWorkspace().getRoot().getProjects()).filter(IProject::isOpen)
				.toArray(IProject[]::new);
	}
}
