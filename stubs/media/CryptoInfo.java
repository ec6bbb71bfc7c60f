// Stand-in for the obfuscated crypto description of a queued buffer that app.serial.SerialConnection passes on.
package media;

public class CryptoInfo {
}
