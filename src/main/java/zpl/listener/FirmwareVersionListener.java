package zpl.listener;

/**
 * Receives the firmware version and the beta firmware version.
 */
public interface FirmwareVersionListener {
    void onFirmwareVersion(String version, String betaVersion);
}
