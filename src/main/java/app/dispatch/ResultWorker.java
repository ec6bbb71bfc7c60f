package app.dispatch;

import job.PrintJob;

/**
 * Takes finished jobs off Printer.resultQueue, reports them to their callbacks and lets PrintWorker take the
 * next job.
 */
public final class ResultWorker implements Runnable {
    public volatile boolean running = true;

    @Override
    public void run() {
        while (running) {
            try {
                PrintJob job = (PrintJob) Printer.resultQueue.take();
                if (job.callback != null) job.callback.onResult(job, true);
                PrintWorker.idle = true;
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
