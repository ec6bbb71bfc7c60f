// Stand-in for the obfuscated type b3.b_2 that app.dispatch.MultiTaskHandler uses: a transport context.
package b3;

public class b_2 {
}
