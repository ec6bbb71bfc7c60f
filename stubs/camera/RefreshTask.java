// Stand-in for the obfuscated task that app.dispatch.MultiTaskHandler posts after a camera presence error: runs the
// refresh it is given (a Runnable).
package camera;

public final class RefreshTask implements Runnable {
    private final Object target;

    public RefreshTask(Object target, int kind) {
        this.target = target;
    }

    @Override
    public void run() {
        if (target instanceof Runnable) ((Runnable) target).run();
    }
}
