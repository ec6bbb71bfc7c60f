// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler implements: a task's success
// listener (b is onSuccess, a name MultiTaskHandler shares with the reactive observer it also implements).
package gms;

public interface OnSuccessListener {
    void b(Object result);
}
