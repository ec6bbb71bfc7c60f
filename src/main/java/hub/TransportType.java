/*
 * Lists transport choices; ALL is its only value.
 */
package hub;

public enum TransportType {
    ALL
}
