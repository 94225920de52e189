package ro.evvono.dvt.ai.mcp;

/**
 * The kind of host that runs the endpoint. An IDE endpoint serves several connectors at once.
 */
public enum McpEndpointType {
	IDE;
}
