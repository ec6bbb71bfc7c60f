package zpl.model;

/**
 * The printer's WiFi settings as read by ZPLPrinterHelper.getPrinterWifiConfig: the mode (1 access
 * point, 2 station) and the settings of that mode.
 */
public class PrinterWifiConfig {
    private byte model;
    private ApWifiConfig apWifiConfig;
    private StaWifiConfig staWifiConfig;

    public void setModel(byte model) {
        this.model = model;
    }

    public void setApWifiConfig(ApWifiConfig apWifiConfig) {
        this.apWifiConfig = apWifiConfig;
    }

    public void setStaWifiConfig(StaWifiConfig staWifiConfig) {
        this.staWifiConfig = staWifiConfig;
    }
}
