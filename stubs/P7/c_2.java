// Stand-in for the obfuscated type P7.c_2 that app.dispatch.MultiTaskHandler uses: a plain lock object.
package P7;

public final class c_2 {
}
