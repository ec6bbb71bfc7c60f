// Stand-in for the repackaged event-transport library's uploader (outside code, obfuscated), as
// app.dispatch.MultiTaskHandler uses it: its event store and its work scheduler.
package eventstore;

public class Uploader {
    public interface WorkScheduler {
        void schedule(transport.TransportContext context, int attempt, boolean force);
    }

    public Object eventStore;
    public WorkScheduler workScheduler;
}
