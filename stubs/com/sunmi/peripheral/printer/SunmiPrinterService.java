// Stand-in for the Sunmi printer library's SunmiPrinterService: the type of the bound printer service.
package com.sunmi.peripheral.printer;

public interface SunmiPrinterService {
}
