// Stand-in for the Vanstone app SDK's receipt text call (obfuscated): queues text on the printer between prepareText and startPrint.
package vanstone.sdk;

import android.os.RemoteException;


public class ReceiptText {
    public static void append(String text) throws RemoteException {
        ((PrinterHandlerProxy) VanstoneSdkApi.instance().printerHandler).appendText(text);
    }
}
