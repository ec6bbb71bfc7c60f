/*
 * Forwards one printer event, chosen by an integer code, to the holder's method channel as a call
 * with no arguments.
 */
package app.printer

class PrinterEventRunnable(printer: PrinterChannelHolder?, eventType: Int) : Runnable {
    private val eventType: Int
    private val printer: PrinterChannelHolder?

    init {
        this.printer = printer
        this.eventType = eventType
    }

    override fun run() {
        // Code 0 reports a connection and 1 a disconnection; any other value, such as 2 or -1, is
        // reported as a write completion.
        when (eventType) {
            0 -> {
                // A null holder is accepted by the constructor but throws NullPointerException
                // here, when the event runs.
                printer!!.channel.invokeMethod("on_printer_connected", null)
                return
            }

            1 -> {
                printer!!.channel.invokeMethod("on_printer_disconnected", null)
                return
            }

            else -> {
                printer!!.channel.invokeMethod("on_printer_write_completion", null)
                return
            }
        }
    }
}
