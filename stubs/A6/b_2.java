// Stand-in for the obfuscated type A6.b_2 that app.dispatch.MultiTaskHandler uses: a remote call on a client.
package A6;

public interface b_2 {
    void accept(Object client, Object completionSource);
}
