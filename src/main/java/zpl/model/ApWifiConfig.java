/*
 * Holds the access-point settings as plain mutable fields, and PrinterWifiConfig keeps one of them
 * beside a StaWifiConfig.
 */
package zpl.model;

/**
 * The printer's own access point: SSID, DHCP, address, password and whether it is open.
 */
public class ApWifiConfig {
    /**
     * Nothing here checks or converts values, so null or empty strings are stored and returned
     * exactly as given.
     */
    private String ssid;
    private boolean dhcpEnabled;
    private String ipAddress;
    private String password;
    private boolean open;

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

    public void setOpen(boolean open) {
        this.open = open;
    }
}
