package ro.evvono.dvt.ai.mcp;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Contents of the "<id>.status" file, rewritten every few seconds while the endpoint lives.
 * Connectors read it to tell a live endpoint from a stale registry entry.
 */
public class McpRegistryStatus {

	/** Epoch seconds of the write. */
	@SerializedName("timestamp")
	private final long timestamp;
	@SerializedName("isBusy")
	private final boolean isBusy;
	/** Pids of the connected connectors. */
	@SerializedName("connections")
	private final Set<Integer> connections;
	/** Project location to its build or licence state. */
	@SerializedName("projectState")
	private final Map<String, String> projectState;

	/**
	 * The pids usually come as a live view of the connections map, so they are copied.
	 */
	public McpRegistryStatus(long timestamp, boolean isBusy, Set<Integer> connections, Map<String, String> projectState) {
		this.timestamp = timestamp;
		this.isBusy = isBusy;
		this.connections = connections == null ? new HashSet<>() : new HashSet<>(connections);
		this.projectState = projectState == null ? new HashMap<>() : new HashMap<>(projectState);
	}

	public long getTimestamp() {
		return timestamp;
	}

}
