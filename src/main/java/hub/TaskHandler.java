package hub;

/**
 * A handler of hub tasks, made for one kind of task.
 */
public final class TaskHandler {
    public final int kind;

    public TaskHandler(int kind) {
        this.kind = kind;
    }
}
