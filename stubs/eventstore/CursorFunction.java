// Stand-in for the repackaged event-transport library's function of a database cursor (outside code, obfuscated),
// as app.dispatch.MultiTaskHandler implements it.
package eventstore;

public interface CursorFunction {
    Object apply(Object value);
}
