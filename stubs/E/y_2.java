// Stand-in for the obfuscated type E.y_2 that app.dispatch.MultiTaskHandler uses: the owner of a list of requests.
package E;

public class y_2 {
    public final Object c = new java.util.ArrayList<Object>();
}
