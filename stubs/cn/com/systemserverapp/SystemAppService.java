// Stand-in for the SDK service of the Aisino A75's system server app (cn.com.systemserverapp, another program): answers the printer and system handler calls and keeps what it prints.
package cn.com.systemserverapp;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vanstone.sdk.PrinterHandlerProxy;
import vanstone.sdk.SystemHandlerProxy;

/**
 * The binder a bind to action cn.com.systemserverapp.systemappservice gets. A print job is the
 * text and bitmaps sent after initPrinter; startPrint moves it to {@link #printed}, one line a
 * text line or bitmap.
 */
public class SystemAppService extends Binder {
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private final List<String> job = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private boolean open;
    private boolean permitted;
    private int leftMargin;

    @Override
    protected synchronized boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        int answer = 0;
        if (code == SystemHandlerProxy.REQUEST_PERMISSION || code == SystemHandlerProxy.VALIDATE_PERMISSION) {
            data.enforceInterface(SystemHandlerProxy.DESCRIPTOR);
            permitted |= code == SystemHandlerProxy.REQUEST_PERMISSION;
            answer = permitted ? 0 : -1;
        } else if (code >= PrinterHandlerProxy.OPEN && code <= PrinterHandlerProxy.START) {
            data.enforceInterface(PrinterHandlerProxy.DESCRIPTOR);
            switch (code) {
                case PrinterHandlerProxy.OPEN:
                    open = true;
                    break;
                case PrinterHandlerProxy.STATUS:
                    answer = open ? 0 : -1;
                    break;
                case PrinterHandlerProxy.INIT:
                    job.clear();
                    text.setLength(0);
                    leftMargin = 0;
                    break;
                case PrinterHandlerProxy.PREPARE_TEXT:
                    text.setLength(0);
                    break;
                case PrinterHandlerProxy.APPEND_TEXT:
                    text.append(data.readString());
                    break;
                case PrinterHandlerProxy.LEFT_MARGIN:
                    leftMargin = data.readInt();
                    break;
                case PrinterHandlerProxy.BITMAP:
                    flushText();
                    job.add(bitmap(data.readInt(), data.readInt(), data.createIntArray()));
                    break;
                default: // START
                    if (!open) {
                        answer = -1;
                        break;
                    }
                    flushText();
                    printed.addAll(job);
                    job.clear();
            }
        } else {
            return super.onTransact(code, data, reply, flags);
        }
        reply.writeNoException();
        reply.writeInt(answer);
        return true;
    }

    private void flushText() {
        for (String line : text.toString().split("\n")) {
            if (!line.trim().isEmpty()) job.add("text: " + line);
        }
        text.setLength(0);
    }

    private String bitmap(int width, int height, int[] pixels) {
        int black = 0;
        for (int argb : pixels) {
            int gray = (((argb >> 16) & 0xFF) * 299 + ((argb >> 8) & 0xFF) * 587 + (argb & 0xFF) * 114) / 1000;
            if ((argb >>> 24) >= 128 && gray < 128) black++;
        }
        return "bitmap " + width + "x" + height + " at left margin " + leftMargin + ", " + black + " black dots";
    }
}
