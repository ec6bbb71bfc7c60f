// Stand-ins for the printer SDK's line renderer and printer status (vendor SDK, not served): types only.
package graphics

class LineRenderer

class PrinterStatus
