// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler implements: a remote call on a
// client, completing a task completion source.
package gms;

public interface RemoteCall {
    void accept(Object client, Object completionSource);
}
