// Stand-in for the Vanstone app SDK's printer handler stub (obfuscated): only the default implementation AIDL falls back on.
package vanstone.sdk;

public class PrinterHandlerStub {
    /** What a call the service does not know falls back on; the SDK sets none. */
    public static Object defaultImplStatus;
}
