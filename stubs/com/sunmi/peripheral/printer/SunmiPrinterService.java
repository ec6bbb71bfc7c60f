// Stand-in for the Sunmi printer library's SunmiPrinterService: the bound printer service, with the calls the app
// makes. K, q0, l0 and h keep their obfuscated names: their use does not show which calls of the service they are.
package com.sunmi.peripheral.printer;

import android.graphics.Bitmap;
import android.os.RemoteException;

public interface SunmiPrinterService {
    /** An LCD command: 1 initialises the display, 2 wakes it, 4 clears it. */
    void sendLCDCommand(int flag) throws RemoteException;

    void printText(String text) throws RemoteException;

    void printBitmap(Bitmap bitmap) throws RemoteException;

    void K() throws RemoteException;

    /** 0 left, 1 centre, 2 right. */
    void setAlignment(int value) throws RemoteException;

    void printColumnsString(String[] texts, int[] widths, int[] aligns) throws RemoteException;

    void q0(int value) throws RemoteException;

    void l0(String text) throws RemoteException;

    void h() throws RemoteException;

    /** The printer's state; 1 is ready. */
    int updatePrinterState() throws RemoteException;

    void sendLCDMultiString(String[] texts, int[] sizes, InnerLcdCallback callback) throws RemoteException;

    void sendLCDBitmap(Bitmap bitmap, InnerLcdCallback callback) throws RemoteException;
}
