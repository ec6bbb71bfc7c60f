// Stand-in for an obfuscated type: the hub client's configuration. The hub address comes from the setting
// cerp.hub.url (a system property), which a test or the start points at a local stand-in hub.
package hubclient;

public final class HubConfig {
    public static final String HUB_URL_SETTING = "cerp.hub.url";

    /** The hub's URL; fails while the setting is not given. */
    public String hubUrl() {
        String url = System.getProperty(HUB_URL_SETTING);
        if (url == null || url.isEmpty()) {
            throw new IllegalStateException("No hub address: set " + HUB_URL_SETTING);
        }
        return url;
    }
}
