package transport;

/**
 * Where a transport sends its events.
 */
public interface Destination {
}
