// Stand-in for the obfuscated type i3.b_2 that app.dispatch.MultiTaskHandler uses: a section run inside a transaction.
package i3;

public interface b_2 {
    Object x();
}
