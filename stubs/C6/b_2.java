// Stand-in for the obfuscated type C6.b_2 that app.dispatch.MultiTaskHandler uses: the printer command strings.
package C6;

public final class b_2 {
    public static String b = "\u001b@";
    public static String c = "\u001dV\u0001";
    public static String d = "\u001b@\u001b!\u0000";

    private b_2() {
    }
}
