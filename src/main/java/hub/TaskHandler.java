/*
 * Holds one int kind, set once at construction and public for reading.
 */
package hub;

public final class TaskHandler {
    public final int kind;

    public TaskHandler(int kind) {
        this.kind = kind;
    }
}
