// Stand-in for the printer SDK's print job (vendor SDK, not served): the bytes, blocking mode and callbacks.
package job;

import callback.PrintCallback;

public final class PrintJob {
    public boolean blocking;
    public byte[] data;
    public PrintCallback callback;
    public Object resultHandler;
}
