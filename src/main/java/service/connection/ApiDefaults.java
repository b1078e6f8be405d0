package service.connection;

/**
 * Holds the shared default instance.
 */
public interface ApiDefaults {
    /**
     * Single shared instance, created once when the interface is first initialised.
     */
    DefaultOptions DEFAULT = new DefaultOptions();
}
