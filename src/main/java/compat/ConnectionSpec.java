package compat;

/**
 * The settings a coroutine-backed connection is opened with.
 */
public final class ConnectionSpec {
}
