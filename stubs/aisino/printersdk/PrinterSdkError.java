// Stand-in for the Aisino PrinterSDK's error holder (obfuscated): the message of the last failure.
package aisino.printersdk;

public class PrinterSdkError {
    public static volatile String lastErrorMessage;
}
