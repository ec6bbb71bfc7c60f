// Stand-in for an obfuscated helper type: the User-Agent value of the hub client's requests.
package hubclient;

public final class UserAgent {
    private UserAgent() {
    }

    public static String value() {
        return "CERP hub client (Java " + System.getProperty("java.version") + "; Android "
                + android.os.Build.VERSION.RELEASE + ")";
    }
}
