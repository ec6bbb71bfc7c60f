// Stand-in for an obfuscated merged class; kind 0 is the hub client's configuration. The hub address comes from the
// setting cerp.hub.url (a system property), which a test or the start points at a local stand-in hub.
package A5;

public final class D_2 {
    public static final String HUB_URL_SETTING = "cerp.hub.url";
    public final int kind;

    public D_2(int kind) {
        this.kind = kind;
    }

    /** The hub's URL; fails while the setting is not given. */
    public String hubUrl() {
        String url = System.getProperty(HUB_URL_SETTING);
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("No hub address: set " + HUB_URL_SETTING);
        }
        return url;
    }
}
