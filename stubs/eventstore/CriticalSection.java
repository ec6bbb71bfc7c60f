// Stand-in for the repackaged event-transport library's section run inside a transaction (outside code,
// obfuscated), as app.dispatch.MultiTaskHandler implements it.
package eventstore;

public interface CriticalSection {
    Object execute();
}
