// Stand-in for the obfuscated type D4.b_2 that app.dispatch.MultiTaskHandler uses: a clustered map item.
package D4;

public interface b_2 {
}
