// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler implements: a notifier of a
// listener.
package gms;

public interface ListenerNotifier {
    void notifyListener(Object listener);
}
