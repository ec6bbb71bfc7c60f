package com.allavio.common;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Base of the SDK's printer helpers: the subclass's receive loop puts every byte it reads into the
 * reception queue, and startReadData, called over and over by its poll loop, takes them off.
 */
public class BasePrintHelper {
    private final LinkedBlockingQueue<Byte> receptionQueue = new LinkedBlockingQueue<>();

    protected BasePrintHelper() {
    }

    public LinkedBlockingQueue<Byte> getReceptionQueue() {
        return receptionQueue;
    }

    /**
     * Waits up to 100 ms for received bytes and takes off all that are there, so the queue does not
     * grow while the port stays open; the subclass has already handed each chunk to its listeners.
     */
    public void startReadData() {
        try {
            if (receptionQueue.poll(100, TimeUnit.MILLISECONDS) != null) {
                receptionQueue.clear();
            }
        } catch (InterruptedException ignored) {
        }
    }
}
