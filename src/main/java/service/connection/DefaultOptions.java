package service.connection;

/**
 * The options that {@link ApiDefaults#DEFAULT} shares: none are set.
 */
public final class DefaultOptions {
}
