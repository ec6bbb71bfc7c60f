package zpl;

/**
 * Constants of the ZPL SDK.
 */
public class ZPLConst {
    /** Station WiFi encryption, by the index the printer stores (key 121); 0 is an open network. */
    public static String[] EncryptionMode = {"NONE", "WEP", "WPA_TKIP", "WPA_AES", "WPA2_TKIP", "WPA2_AES",
            "WPA_WPA2_TKIP", "WPA_WPA2_AES", "WPA3"};
}
