package app.dispatch

import callback.PrintCallback
import core.AppState
import core.ConnectionType
import job.PrintJob
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import usb.UsbDeviceManager

/** A job the worker cannot send still leaves the queue and frees the worker for the next. */
class PrintWorkerTest {
  @Test
  fun unsentJobsLeaveTheQueueAndFreeTheWorker() {
    val results = mutableListOf<Boolean>()
    fun process(connection: ConnectionType) {
      val job = PrintJob().apply { data = byteArrayOf(0x1B, 0x40); callback = PrintCallback { _, ok -> results += ok } }
      Printer.connectionType = connection.value
      Printer.printQueue.offer(job)
      PrintWorker.idle = false
      PrintWorker.processJob(job)
      assertTrue(Printer.printQueue.isEmpty() && PrintWorker.idle)
    }
    // Bluetooth sends nothing from here
    process(ConnectionType.BLUETOOTH)
    // USB before the SDK has its context: the send throws
    AppState.holder = null
    UsbDeviceManager.instance = null
    process(ConnectionType.USB)
    assertEquals(listOf(false), results)
  }
}
