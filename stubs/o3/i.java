// Stand-in for the obfuscated type o3.i that app.dispatch.MultiTaskHandler uses: a holder of a task completion source.
package o3;

public class i {
    public Object b = new d4.k_2();
}
