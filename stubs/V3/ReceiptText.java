// Stand-in for the Vanstone app SDK's receipt text call (obfuscated V3): queues text on the printer between prepareText and startPrint.
package V3;

import android.os.RemoteException;

import k6.PrinterHandlerProxy;
import s6.VanstoneSdkApi;

public class ReceiptText {
    public static void append(String text) throws RemoteException {
        ((PrinterHandlerProxy) VanstoneSdkApi.instance().printerHandler).appendText(text);
    }
}
