package qnext.external.services.qnextmypc.remote;

import java.util.HashMap;
import java.util.Map;

/**
 * Contains information about a host machine. Used to identify/check connections between server
 * and clients. If used by multiple threads, should be synchronized propperly.
 */
public class HostInfo {
    public static final String IP_KEY = "IP";

    private static final String NAME_KEY = "Name";

    private static final String DEFAULT_IP = "Unknown";
    private static final String DEFAULT_NAME = "Unknown";

    private final Map properties = new HashMap();

    /**
     * Create a HostInfo with default values.
     */
    public HostInfo() {
        this(DEFAULT_IP, DEFAULT_NAME);
    }

    /**
     * @param ip
     *            The ip of the host.
     * @param hostName
     *            The name of the host.
     */
    public HostInfo(String ip, String hostName) {
        properties.put(IP_KEY, ip);
        properties.put(NAME_KEY, hostName);
    }

    /**
     * Get the value for the given key.
     *
     * @param key
     *            The key to search. Must not be null.
     * @param defValue
     *            The default value if the property is not found.
     * @return The value of the property or the defValue if not found or null.
     * @exception IllegalArgumentException
     *                If the key is not "IP" or "Name".
     */
    public Object getProperty(String key, Object defValue) throws IllegalArgumentException {
        // The key is compared by reference, so only the IP_KEY and NAME_KEY constants themselves
        // pass. An equal string built elsewhere throws.
        if ((key == IP_KEY) || (key == NAME_KEY)) {
            Object result;
            // Reads and writes lock the map itself, so each single get or put is atomic.
            synchronized (properties) {
                result = properties.get(key);
            }

            if (null != result) {
                return result;
            } else {
                // A null stored through setProperty or the constructor falls back to defValue
                // here.
                return defValue;
            }
        } else {
            throw new IllegalArgumentException("Unknown property: " + key);
        }
    }

    /**
     * Write the given property to the info object. This method is synchronized and will update the
     * object atomically.
     *
     * @param key
     *            The key of the property.
     * @param value
     *            The new value.
     * @return The previous value of the property.
     */
    public Object setProperty(String key, Object value) {
        Object result;
        synchronized (properties) {
            // Any key is accepted here, but getProperty still rejects everything except IP and
            // Name.
            result = properties.put(key, value);
        }

        return result;
    }

    /**
     * @return The ip of the host.
     */
    public String getIp() {
        return (String) getProperty(IP_KEY, DEFAULT_IP);
    }

    /**
     * @param ip
     *            The ip to set.
     */
    public void setIp(String ip) {
        setProperty(IP_KEY, ip);
    }

    public String getName() {
        return (String) getProperty(NAME_KEY, DEFAULT_NAME);
    }

    @Override
    public String toString() {
        return "IP= " + getIp();
    }
}
