// Stand-in for the obfuscated type g3.h_2 that app.dispatch.MultiTaskHandler uses: an uploader: its event store and its scheduler.
package g3;

public class h_2 {
    public interface Scheduler {
        void a(b3.b_2 context, int attempt, boolean force);
    }

    public Object b;
    public Scheduler c;
}
