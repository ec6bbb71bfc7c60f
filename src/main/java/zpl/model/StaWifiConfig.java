/*
 * Holds the station settings as plain mutable fields with getters and setters, and
 * PrinterWifiConfig keeps one of them beside an ApWifiConfig. Nothing here parses or checks a
 * value.
 */
package zpl.model;

/**
 * The network the printer joins as a station: SSID, DHCP, address, gateway, netmask, encryption
 * (one of ZPLConst.EncryptionMode) and password.
 */
public class StaWifiConfig {
    private String ssid;
    private boolean dhcpEnabled;
    /**
     * The address, gateway and netmask are kept as dotted text, and a malformed string is stored
     * unchanged.
     */
    private String ipAddress;
    private String password;
    /**
     * When this name is passed to ByteUtil.getStaEncryptionIndex, a name that is not in the mode
     * list, null included, gives index 0, because the match ignores case and falls back to 0.
     */
    private String encryptionType;
    private String gateway;
    private String netmask;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isDhcpEnabled() {
        return dhcpEnabled;
    }

    public void setDhcpEnabled(boolean dhcpEnabled) {
        this.dhcpEnabled = dhcpEnabled;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncryptionType() {
        return encryptionType;
    }

    public void setEncryptionType(String encryptionType) {
        this.encryptionType = encryptionType;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }
}
