/*
 * Gson data object for an endpoint's registry file; the SerializedName keys fix the JSON field
 * names, and McpEndpointLogger writes and reads it as pretty-printed JSON. It can be made through
 * the public constructor or the Builder. Only projectPaths can change afterwards, which the
 * Eclipse manager does when workspace projects change.
 */
package ro.evvono.dvt.ai.mcp;

import com.google.gson.annotations.SerializedName;

import java.util.Set;

public class McpRegistry {

    @SerializedName("id")
    private final String id;
    @SerializedName("host")
    private final String host;
    /**
     * Boxed Integer lets port and hostPid be absent; the logger's Gson does not serialize nulls,
     * so an unset field is left out of the JSON rather than written as null.
     */
    @SerializedName("port")
    private final Integer port;
    @SerializedName("version")
    private final String version;
    @SerializedName("hostPid")
    private final Integer hostPid;
    @SerializedName("hostPlatform")
    private final String hostPlatform;
    @SerializedName("projectPaths")
    private Set<String> projectPaths;

    public McpRegistry(String id, String host, Integer port, String version, Integer hostPid, String hostPlatform, Set<String> projectPaths) {
        super();
        this.id = id;
        this.host = host;
        this.port = port;
        this.version = version;
        this.hostPid = hostPid;
        this.hostPlatform = hostPlatform;
        this.projectPaths = projectPaths;

    }

    /**
     * Copies the builder's values, so any field not set on the builder stays null.
     */
    private McpRegistry(Builder builder) {
        this.id = builder.id;
        this.host = builder.host;
        this.port = builder.port;
        this.version = builder.version;
        this.hostPid = builder.hostPid;
        this.hostPlatform = builder.hostPlatform;
        this.projectPaths = builder.projectPaths;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each setter returns the builder for chaining; a setter called twice keeps the last value.
     */
    public static class Builder {
        private String id;
        private String host;
        private Integer port;
        private String version;
        private Integer hostPid;
        private String hostPlatform;
        private Set<String> projectPaths;

        private Builder() {}

        public Builder id(String val) { id = val; return this; }
        public Builder host(String val) { host = val; return this; }
        public Builder port(Integer val) { port = val; return this; }
        public Builder version(String val) { version = val; return this; }
        public Builder hostPid(Integer val) { hostPid = val; return this; }
        public Builder hostPlatform(String val) { hostPlatform = val; return this; }
        /**
         * The set is stored as given, so later changes to it by the caller show up in the built
         * object.
         */
        public Builder projectPaths(Set<String> val) { projectPaths = val; return this; }

        public McpRegistry build() {
            return new McpRegistry(this);
        }
    }

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }
    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }
    /**
     * @return the port
     */
    public Integer getPort() {
        return port;
    }
    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }
    /**
     * @return the pid
     */
    public Integer getHostPid() {
        return hostPid;
    }
    /**
     * @return the hostPlatform
     */
    public String getHostPlatform() {
        // McpEndpointManager reports "eclipse" here.
        return hostPlatform;
    }

    /**
     * @return the projectPaths
     */
    public Set<String> getProjectPaths() {
        return projectPaths;
    }

    /**
     * @param projectPaths
     *            the projectPaths to set
     */
    public void setProjectPaths(Set<String> projectPaths) {
        // Replaces the whole set; McpEndpointManager compares against the current set before
        // calling this and writes the registry again afterwards.
        this.projectPaths = projectPaths;
    }

}
