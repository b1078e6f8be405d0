package service.connection;

/**
 * The clock that MainThreadHandler pairs with the main looper.
 */
public class TimeSource {
}
