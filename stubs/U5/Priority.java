// Stand-in for the Aisino PrinterSDK's error holder (obfuscated U5): the message of the last failure.
package U5;

public class Priority {
    public static volatile String lastErrorMessage;
}
