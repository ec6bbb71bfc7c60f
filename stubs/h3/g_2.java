// Stand-in for the obfuscated type h3.g_2 that app.dispatch.MultiTaskHandler uses: a metadata pair.
package h3;

public final class g_2 {
    public final String name;
    public final String value;

    public g_2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
