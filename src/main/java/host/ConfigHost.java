package host;

/**
 * Told of configuration changes and low memory by a ConfigListener.
 */
public interface ConfigHost {
    /**
     * A ConfigListener of kind 0 calls this for a Configuration.
     */
    void handleConfigurationChanged(boolean z);

    /**
     * Called for TRIM_MEMORY_COMPLETE; TRIM_MEMORY_RUNNING_LOW calls nothing.
     */
    void handleLowMemory(boolean z);
}
