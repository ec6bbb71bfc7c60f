// Stand-in for an obfuscated helper type: the User-Agent value of the hub client's requests.
package U3;

public final class y_2 {
    private y_2() {
    }

    public static String a() {
        return "CERP hub client (Java " + System.getProperty("java.version") + "; Android "
                + android.os.Build.VERSION.RELEASE + ")";
    }
}
