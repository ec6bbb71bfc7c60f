package app.printer

import io.flutter.plugin.common.MethodChannel

/** Holds the method channel that PrinterEventRunnable reports printer events on. */
class PrinterChannelHolder(val channel: MethodChannel)
