// Stand-in for the obfuscated type d0.c_2 that app.dispatch.MultiTaskHandler uses: a task that runs the refresh it is given (a Runnable).
package d0;

public final class c_2 implements Runnable {
    private final Object target;

    public c_2(Object target, int kind) {
        this.target = target;
    }

    @Override
    public void run() {
        if (target instanceof Runnable) ((Runnable) target).run();
    }
}
