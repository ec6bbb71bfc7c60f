/*
 * Runs a polling loop that sends jobs from the shared Printer.printQueue one at a time, over USB
 * or SPI depending on Printer.connectionType. The static idle flag controls the flow: the loop
 * looks at a new job only while idle is true, and processJob sets it back to true once a job is
 * finished. For non-blocking jobs that carry a resultHandler, processJob moves the job to
 * Printer.resultQueue and leaves idle false, so this loop takes no further job until other code
 * resets the flag. Jobs are peeked rather than taken, so a job stays at the head of the queue
 * until processJob removes it.
 */
package app.dispatch;

import android.os.Looper;
import android.os.SystemClock;

import callback.PrintCallback;
import core.ConnectionType;
import job.PrintJob;
import spi.SpiDriver;
import spi.SpiDriverHolder;
import usb.UsbDeviceManager;

/**
 * 打印工作线程
 */
public final class PrintWorker implements Runnable {

    /**
     * Loop condition for run, volatile so that another thread can set it false to end polling.
     */
    public volatile boolean running;
    /**
     * Static, so it is shared by every worker; true means no job is in flight and the head of the
     * queue may be taken.
     */
    public static volatile boolean idle = true;

    public PrintWorker() {
        this.running = true;
    }

    @Override
    public void run() {
        // Attaches a Looper to the worker thread; Looper.prepare may be called only once per
        // thread, so run must not be re-entered on the same thread.
        Looper.prepare();
        while (running) {
            try {
                if (idle) {
                    if (Printer.printQueue != null && Printer.printQueue.size() > 0) {
                        idle = false;
                        // peek leaves the job in the deque, so processJob is responsible for
                        // removing it; the cast assumes only PrintJob objects are queued.
                        final PrintJob job = (PrintJob) Printer.printQueue.peek();
                        if (job != null) {
                            processJob(job);
                        } else {
                            idle = true;
                        }
                    } else {
                        // 队列为空，休眠以减少 CPU 占用
                        idle = true;
                        SystemClock.sleep(10);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }
            // Runs on every pass, including while a job is in flight, so a busy pass waits 5 ms
            // and an empty pass waits 15 ms in total.
            SystemClock.sleep(5);
        }
        Looper.loop();
    }

    /**
     * 处理拿到的打印任务
     */
    public static void processJob(PrintJob job) {
        // Non-blocking jobs branch on send success and on whether a resultHandler is present;
        // blocking jobs always end with removal by identity and idle reset.
        PrintCallback callback = job.callback;
        try {
            // Non-blocking path: after a successful send, a job with a resultHandler goes to
            // resultQueue and idle stays false; in every other case the job is dropped and idle is
            // reset.
            if (!job.blocking) {
                if (ConnectionType.USB.value == Printer.connectionType) {
                    UsbDeviceManager usb = UsbDeviceManager.getInstance();
                    // send returns a count; any positive value counts as sent, and zero or a
                    // negative value counts as failure.
                    boolean sent = usb.send(job.data.length, job.data) > 0;
                    if (sent) {
                        // 有回调数据
                        if (job.resultHandler != null) {
                            // The job is offered to resultQueue before it is removed from
                            // printQueue, so it is never absent from both queues.
                            Printer.resultQueue.offer(job);
                            Printer.printQueue.remove();
                        } else {
                            Printer.printQueue.remove();
                            idle = true;
                        }
                    } else {
                        callback = job.callback;
                        if (callback != null) {
                            // Failure is reported with null data and false.
                            callback.onResult(null, false);
                        }
                        Printer.printQueue.remove();
                        idle = true;
                    }
                } else if (ConnectionType.SPI.value == Printer.connectionType) {
                    SpiDriver driver = SpiDriverHolder.INSTANCE;
                    // Locking the shared driver instance keeps this write from interleaving with
                    // other code that locks the same object.
                    synchronized (driver) {
                        driver.write(job.data);
                    }

                    // 有回调数据
                    if (job.resultHandler != null) {
                        Printer.resultQueue.offer(job);
                        Printer.printQueue.remove();
                    } else {
                        Printer.printQueue.remove();
                        idle = true;
                    }
                } else {
                    // 蓝牙方式不发送数据
                    Printer.printQueue.remove();
                    idle = true;
                }
            } else { //blocking
                // Blocking path: USB reports the actual send result, SPI reports true once write
                // returns without throwing, and Bluetooth sends nothing and calls no callback.
                if (ConnectionType.USB.value == Printer.connectionType) {
                    UsbDeviceManager usb = UsbDeviceManager.getInstance();
                    boolean sent = usb.send(job.data.length, job.data) > 0;
                    if (callback != null) {
                        callback.onResult(null, sent);
                    }
                } else if (ConnectionType.BLUETOOTH.value == Printer.connectionType) {
                    // 蓝牙方式不发送数据
                } else if (ConnectionType.SPI.value == Printer.connectionType) {
                    SpiDriver driver = SpiDriverHolder.INSTANCE;
                    synchronized (driver) {
                        driver.write(job.data);
                    }
                    if (callback != null) {
                        callback.onResult(null, true);
                    }
                }
                // remove(job) removes the first element equal to this job, unlike the head-only
                // remove() used in the non-blocking path.
                Printer.printQueue.remove(job);
                idle = true;
            }
        } catch (Exception e) {
            e.getMessage();
            // Any exception, including one from send, write or a callback, reports false and
            // discards the job, so the worker moves on instead of retrying it.
            if (callback != null) {
                callback.onResult(null, false);
            }
            Printer.printQueue.remove(job);
            idle = true;
        }
    }

}
