package biz.garrivia.sonnet;

/**
 * Describes a host service. A host announces it; a client searches with it, where a null name or
 * unique id matches any host, and port is then the client's own port for the host's replies.
 */
public class SOnNetHostData {
    public String name;
    public String serviceType;
    public String instanceName;
    public String uniqueId;
    public int port;

    public SOnNetHostData(String name, String serviceType, String instanceName, String uniqueId, int port) {
        this.name = name;
        this.serviceType = serviceType;
        this.instanceName = instanceName;
        this.uniqueId = uniqueId;
        this.port = port;
    }
}
